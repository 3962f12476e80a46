/*
 * Lists the build values exposed through the generated configuration class, each paired with the
 * getter name it is given there.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

public enum ConfigurationProperty {

    BUILD_SESSION_ID("getBuildSessionId"),
    TOKEN("getToken"),
    AGENT_ID("getAgentId"),
    APP_NAME("getAppName"),
    BRANCH_NAME("getBranchName"),
    BUILD_NAME("getBuildName"),
    LAB_ID("getLabId"),
    SERVER("getServer"),
    MODULE_NAME("getModuleName"),
    CUSTOMER_ID("getCustomerId");

    /**
     * Used as given for the generated method's name.
     */
    private final String spiMethodName;

    ConfigurationProperty(String spiMethodName) {
        this.spiMethodName = spiMethodName;
    }

    public String getSpiMethodName() {
        return spiMethodName;
    }
}
