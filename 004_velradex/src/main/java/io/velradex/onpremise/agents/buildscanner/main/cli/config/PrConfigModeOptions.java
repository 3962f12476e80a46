/*
 * Defines the command-line options for pull-request configuration mode on top of
 * BaseConfigModeOptions. The constructor hands the mode name and description to the base and then
 * runs initOptions. initOtherOptions builds four required options that take an argument and one
 * optional build-session-id file option. getOptions appends these five fields to the set returned
 * by the base, so they must have been built during construction first.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants;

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

    @Override
    public Options getOptions() {
        // The set starts from the base class's options, so the options for this mode are added to
        // them rather than replacing them.
        Options options = super.getOptions();
        options.addOption(repositoryUrl);
        options.addOption(pullRequestNumber);
        options.addOption(latestCommit);
        options.addOption(targetBranch);
        options.addOption(buildsessionidfile);
        return options;
    }

    @Override
    protected void initOtherOptions() {
        // Because these are required options with arguments, a commons-cli parse with any of the
        // four missing fails with a missing-option error.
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

        // This option is optional; the default path appears only in the description, and the
        // option itself sets no default value.
        buildsessionidfile = Option.builder("buildsessionidfile")
                .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).").hasArg().build();
    }
}
