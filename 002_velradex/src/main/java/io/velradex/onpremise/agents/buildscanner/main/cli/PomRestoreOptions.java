/*
 * Builds the Apache Commons CLI option set for pom restore mode. The constructor creates four
 * Option objects once, and getOptions packs them into a new Options container on each call. The
 * restore flag and workspacepath are required, so a parse against this set fails without them;
 * recursive takes a value under -r or --recursive, and enableNoneZeroErrorCode is a bare switch.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PomRestoreOptions  {

    private Option restore;
    private Option workspacePath;
    private Option recursive;
    private Option enableNoneZeroErrorCode;

    /**
     * Each init method fills one field, and getOptions adds them as they stand, so all four must
     * run before getOptions is used.
     */
    public PomRestoreOptions() {
        initRestore();
        initWorkspacePath();
        initRecursive();
        initEnableNoneZeroErrorCode();
    }

    public Options getOptions() {
            Options options = new Options();
            options.addOption(restore);
            options.addOption(workspacePath);
            options.addOption(recursive);
            options.addOption(enableNoneZeroErrorCode);
            return options;
    }

    private void initRestore() {
        // The option name comes from the RESTORE exec mode value. It has no argument, so it is a
        // required presence flag.
        restore = Option.builder(ModesOptions.ExecMode.RESTORE.getValue()).
                        desc("Flag to indicate pom restore mode").required().
                        build();
    }

    /**
     * This is public, so calling it again replaces the field with a fresh Option.
     */
    public void initWorkspacePath() {
        workspacePath = Option.builder("workspacepath").
                desc("Path to the workspace where the pom files exists").
                hasArg().
                required().
                build();
    }

    public void initRecursive() {
        recursive = Option.builder("r").
                longOpt("recursive").
                desc("Path to the workspace where the pom files exists").
                hasArg().
                build();
    }

    /**
     * Without hasArg this is an on/off switch: present means on, absent means off.
     */
    private void initEnableNoneZeroErrorCode() {
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode").
                desc("Indicates that the Build Scanner should return with error code " +
                        "in case of scan failure. On: return 1, Off: return 0").
                build();
    }
}
