/*
 * Builds the CLI option set for pull-request config mode on top of BaseConfigModeOptions. The
 * constructor hands the mode name and help text to the base and then calls initOptions. The
 * overridden initOtherOptions builds five mode-specific options. getOptions takes the base set and
 * appends those five. Four of them are required and take a value; buildsessionidfile is optional.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PrConfigModeOptions extends BaseConfigModeOptions {

    private Option repositoryUrl;
    private Option pullRequestNumber;
    private Option latestCommit;
    private Option targetBranch;
    private Option buildsessionidfile;

    public PrConfigModeOptions() {
        super(CliConstants.MODES.PRCONFIG, "Flag to indicate pull-request configuration mode", false);
        initOptions();
    }

    /**
     * This extends the base set rather than replacing it, so the shared options stay in the
     * result.
     */
    @Override
    public Options getOptions() {
        Options options = super.getOptions();

        options.addOption(repositoryUrl);
        options.addOption(pullRequestNumber);
        options.addOption(latestCommit);
        options.addOption(targetBranch);
        options.addOption(buildsessionidfile);

        return options;
    }

    /**
     * repoUrl, pullRequestNumber, latestCommit and targetBranch are all required with an argument,
     * so a command line missing any one of them fails to parse against this set.
     */
    @Override
    protected void initOtherOptions() {
        repositoryUrl = Option.builder("repoUrl")
                .desc("The repository url, where pull request was created")
                .required()
                .hasArg()
                .build();

        pullRequestNumber = Option.builder("pullRequestNumber")
                .desc("The pull request number")
                .required()
                .hasArg()
                .build();

        latestCommit = Option.builder("latestCommit")
                .desc("The latest commit SHA")
                .required()
                .hasArg()
                .build();

        targetBranch = Option.builder("targetBranch")
                .desc("A branch the pull request is compared with")
                .required()
                .hasArg()
                .build();

        // The option holds no default value; the default path appears only in the help text.
        buildsessionidfile = Option.builder("buildsessionidfile")
                .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                .hasArg()
                .build();
    }

}
