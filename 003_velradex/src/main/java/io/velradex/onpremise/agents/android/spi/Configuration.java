/*
 * Exposes string getters for the build session, token, agent, app, branch, build, lab, server,
 * customer and module settings.
 */
package io.velradex.onpremise.agents.android.spi;

public interface Configuration {
    String getBuildSessionId();
    String getToken();
    String getAgentId();
    String getAppName();
    String getBranchName();
    String getBuildName();
    String getLabId();
    String getServer();
    String getCustomerId();
    String getModuleName();
}
