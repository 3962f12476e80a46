/*
 * Maps each execution mode to the property names it uses for the application, the build and the
 * branch. getStyle first normalises the mode, falling back to the config style for modes with no
 * entry of their own. It then finds the matching constant by scanning values().
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Getter;

public enum NamingStyle {
    /**
     * Config uses all-lowercase names, the three integration modes use camel case, and scan uses
     * the short names build and branch.
     */
    CONFIG_NAMING     (ModesOptions.ExecMode.CONFIG,           "appname",      "buildname",       "branchname"),
    POM_NAMING        (ModesOptions.ExecMode.POM,              "appName",      "buildName",       "branchName"),
    GRADLE_NAMING     (ModesOptions.ExecMode.GRADLE_INTEGRATE, "appName",      "buildName",       "branchName"),
    SBT_NAMING        (ModesOptions.ExecMode.SBT_INTEGRATE,    "appName",      "buildName",       "branchName"),
    SCAN_NAMING       (ModesOptions.ExecMode.SCAN,             "appname",      "build",           "branch");

    private ModesOptions.ExecMode execMode;
    @Getter
    private String appPropertyName;
    @Getter
    private String buildPropertyName;
    @Getter
    private String branchPropertyName;

    /**
     * Defines proper naming style for selected execution mode
     * For POM, GRADLE and SBT modes naming style is coinciding
     */
    public static NamingStyle getStyle(ModesOptions.ExecMode execMode) {
        NamingStyle style = null;

        // Modes outside these five are replaced by CONFIG, so the scan below always finds a match.
        // A null mode throws NullPointerException at this switch.
        switch (execMode) {
        case POM:
        case GRADLE_INTEGRATE:
        case SBT_INTEGRATE:
        case CONFIG:
        case SCAN:
            break;
        default:
            execMode = ModesOptions.ExecMode.CONFIG;
            break;
        }

        // For example, GRADLE_INTEGRATE returns GRADLE_NAMING, whose app property is appName.
        for (NamingStyle v : values()) {
            if (execMode == v.execMode) {
                style = v;
                break;
            }
        }

        return style;
    }

    NamingStyle(ModesOptions.ExecMode execMode, String appPropertyName, String buildPropertyName, String branchPropertyName) {
        this.execMode = execMode;
        this.appPropertyName = appPropertyName;
        this.buildPropertyName = buildPropertyName;
        this.branchPropertyName = branchPropertyName;
    }
}
