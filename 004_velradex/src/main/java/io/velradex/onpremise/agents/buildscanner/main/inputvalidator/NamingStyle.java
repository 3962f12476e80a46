/*
 * Maps exec modes to the property names used in missing-argument messages. Config and scan modes
 * spell these in lower case, while pom and Gradle integration use camel case. getStyle picks the
 * constant whose mode matches and falls back to config naming for any other mode.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import lombok.Getter;

public enum NamingStyle {

    CONFIG_NAMING(ExecMode.CONFIG, "appname", "buildname", "branchname"),
    POM_NAMING(ExecMode.POM, "appName", "buildName", "branchName"),
    GRADLE_NAMING(ExecMode.GRADLE_INTEGRATE, "appName", "buildName", "branchName"),
    SCAN_NAMING(ExecMode.SCAN, "appname", "build", "branch");


    /**
     * Used only by getStyle for the lookup; it has no getter.
     */
    private ExecMode execMode;
    @Getter
    private String appPropertyName;
    @Getter
    private String buildPropertyName;
    @Getter
    private String branchPropertyName;

    /**
     * Any mode other than the four listed is rewritten to CONFIG before the search, so the loop
     * always finds a match for a non-null mode. A null mode throws in the switch.
     */
    public static NamingStyle getStyle(ExecMode execMode) {
        NamingStyle style = null;
        switch (execMode) {
            case POM:
            case GRADLE_INTEGRATE:
            case CONFIG:
            case SCAN:
                break;
            default:
                execMode = ExecMode.CONFIG;
        }

        for (NamingStyle v: NamingStyle.values()) {
            if (execMode == v.execMode) {
                style = v;
                break;
            }
        }

        return style;
    }

    NamingStyle(ExecMode execMode, String appPropertyName, String buildPropertyName, String branchPropertyName) {
        this.execMode = execMode;
        this.appPropertyName = appPropertyName;
        this.buildPropertyName = buildPropertyName;
        this.branchPropertyName = branchPropertyName;
    }
}
