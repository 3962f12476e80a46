/*
 * Builds the option set for Gradle restore mode. The constructor creates three options: the mode
 * flag from ExecMode.GRADLE_RESTORE, a required workspacepath that takes an argument, and the
 * argument-less enableNoneZeroErrorCode flag. getOptions returns a new Options holding all three
 * on each call.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

public class GradleRestoreOptions {
    private Option restore;
    private Option workspacePath;
    private Option enableNoneZeroErrorCode;

    public GradleRestoreOptions() {
        initRestore();
        initWorkspacePath();
        initEnableNoneZeroErrorCode();
    }

    public Options getOptions() {
        final Options options = new Options();
        options.addOption(restore);
        options.addOption(workspacePath);
        options.addOption(enableNoneZeroErrorCode);
        return options;
    }

    private void initRestore() {
        restore = ModesOptions.ExecMode.GRADLE_RESTORE.createOption();
    }

    /**
     * The option name matches the one used by integration mode, so the workspace path is read
     * under the same key in both modes.
     */
    public void initWorkspacePath() {
        workspacePath = Option.builder("workspacepath")
                .desc("Path to the workspace where the pom files exists")
                .hasArg()
                .required()
                .build();
    }

    private void initEnableNoneZeroErrorCode() {
        // Presence alone turns this on, since it takes no argument.
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                .desc("Indicates that the Build Scanner should return with error code in case of scan failure. " +
                        "On: return 1, Off: return 0").build();
    }
}
