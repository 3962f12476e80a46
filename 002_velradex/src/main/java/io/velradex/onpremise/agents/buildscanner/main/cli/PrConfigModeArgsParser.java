/*
 * Builds PrConfigModeArguments for the pull-request configuration mode from a command line parsed
 * against PrConfigModeOptions. Besides the token, app name, proxy and package filters, it carries
 * the pull request's repository, number, latest commit and target branch.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PrConfigModeArgsParser extends ModeArgsParser<PrConfigModeArguments> {
    public PrConfigModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected PrConfigModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // Every value is passed on as read, with no defaults: an omitted option becomes null, and
        // the pull request number stays a string rather than being converted here. Only
        // enableNoneZeroErrorCode is a presence flag.
        return new PrConfigModeArguments(getMode(), (String)cmdLine.getParsedOptionValue("token"),
                (String)cmdLine.getParsedOptionValue("tokenfile"), (String)cmdLine.getParsedOptionValue("appname"),
                (String)cmdLine.getParsedOptionValue("proxy"), cmdLine.hasOption("enableNoneZeroErrorCode"),
                (String)cmdLine.getParsedOptionValue("packagesincluded"), (String)cmdLine.getParsedOptionValue("packagesexcluded"),
                (String)cmdLine.getParsedOptionValue("repoUrl"), (String)cmdLine.getParsedOptionValue("pullRequestNumber"),
                (String)cmdLine.getParsedOptionValue("latestCommit"), (String)cmdLine.getParsedOptionValue("targetBranch"),
                (String)cmdLine.getParsedOptionValue("buildsessionidfile")
        );
    }

    @Override
    protected Options getOptions() {
        PrConfigModeOptions prConfigModeOptions = new PrConfigModeOptions();
        return prConfigModeOptions.getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.PRCONFIG;
    }
}
