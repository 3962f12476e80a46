/*
 * Builds the commons-cli option set for pom integration mode. The constructor creates all six
 * Option fields, and getOptions puts them into a new Options object. The pom flag marks the mode;
 * the workspace path and config file are also required, and the other options are optional.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PomIntegrationOptions {

    private Option pom;
    private Option workspacePath;
    private Option configFile;
    private Option recursive;
    private Option pluginVersion;
    private Option enableNoneZeroErrorCode;

    /**
     * Every field is assigned here, so getOptions never adds a null option.
     */
    public PomIntegrationOptions() {
        initPom();
        initWorkspacePath();
        initConfigFile();
        initRecursive();
        initEnableNoneZeroErrorCode();
        initPluginVersion();
    }

    public Options getOptions() {
        // Creates a new Options object on each call instead of starting from a base class's set.
        Options options = new Options();

        options.addOption(pom);
        options.addOption(workspacePath);
        options.addOption(configFile);
        options.addOption(recursive);
        options.addOption(pluginVersion);
        options.addOption(enableNoneZeroErrorCode);

        return options;
    }

    private void initPom() {
        // Takes its option name from ExecMode.POM, so the flag follows that enum value. It has no
        // argument, so only its presence counts.
        pom = Option.builder(ModesOptions.ExecMode.POM.getValue())
            .desc("Flag to indicate pom integration mode")
            .required()
            .build();
    }

    public void initWorkspacePath() {
        // Required and takes one argument, so parsing fails without a workspace path.
        workspacePath = Option.builder("workspacepath")
            .desc("Path to the workspace where the pom files exists")
            .hasArg()
            .required()
            .build();
    }

    public void initRecursive() {
        // Has both a short and a long name. hasArg makes it take a value instead of acting as a
        // bare flag.
        recursive = Option.builder("r")
                .longOpt("recursive")
                .desc("Path to the workspace where the pom files exists")
                .hasArg()
                .build();
    }

    private void initEnableNoneZeroErrorCode() {
        // Has no hasArg, so it works as an on/off flag that is present or absent.
        enableNoneZeroErrorCode = Option.
                builder("enableNoneZeroErrorCode")
                .desc("Indicates that the Build Scanner should return with error code in case of scan failure. " +
                        "On: return 1, Off: return 0")
                .build();
    }


    private void initConfigFile() {
        // Required and takes one argument.
        configFile = Option.builder("configfile")
                .desc("The path to json file that contains parameters for pom file")
                .hasArg()
                .required()
                .build();
    }

    private void initPluginVersion() {
        // Optional and takes one argument.
        pluginVersion = Option.builder("pluginversion")
                .desc("The path to json file that contains parameters for pom file")
                .hasArg()
                .build();
    }

}
