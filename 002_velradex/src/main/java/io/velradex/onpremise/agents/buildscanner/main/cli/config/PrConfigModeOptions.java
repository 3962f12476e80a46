/*
 * Defines the option set for pull-request configuration mode, selected by the
 * CliConstants.MODES.PRCONFIG flag, with appname optional. As in build mode, the constructor calls
 * initOptions after super so that initOtherOptions fills the five fields below. getOptions then
 * appends those fields to the shared base set.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PrConfigModeOptions extends BaseConfigModeOptions {
    private Option repositoryUrl;
    private Option pullRequestNumber;
    private Option latestCommit;
    private Option targetBranch;
    /**
     * This field is separate from the field of the same name in ConfigModeOptions, but both
     * register under the key buildsessionidfile.
     */
    private Option buildsessionidfile;

    public PrConfigModeOptions() {
        super(CliConstants.MODES.PRCONFIG, "Flag to indicate pull-request configuration mode", false);
        initOptions();
    }

    @Override
    public Options getOptions() {
        // Adds five options to the eight shared ones, giving thirteen in a new instance on each
        // call.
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
        // The repository URL, pull request number, latest commit and target branch are all
        // required and each takes one argument, so a parser that enforces required options rejects
        // a pull-request command line missing any of them.
        repositoryUrl =  Option.builder("repoUrl")
                           .desc("The repository url, where pull request was created")
                           .required()
                           .hasArg()
                           .build();

        pullRequestNumber =  Option.builder("pullRequestNumber")
                                .desc("The pull request number")
                                .required()
                                .hasArg()
                                .build();

        latestCommit =  Option.builder("latestCommit")
                                .desc("The latest commit SHA")
                                .required()
                                .hasArg()
                                .build();

        targetBranch =  Option.builder("targetBranch")
                                .desc("A branch the pull request is compared with")
                                .required()
                                .hasArg()
                                .build();

        // This is the only optional option added in this mode; its default path appears only in
        // the description text.
        buildsessionidfile =  Option.builder("buildsessionidfile")
                                    .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                                    .hasArg()
                                    .build();
    }

}
