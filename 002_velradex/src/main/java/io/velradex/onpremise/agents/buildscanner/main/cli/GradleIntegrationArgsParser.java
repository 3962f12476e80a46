/*
 * Builds PluginIntegrationArguments for Gradle integration mode from options defined in
 * GradleIntegrationOptions. Parsing and error reporting happen in ModeArgsParser.parse, which
 * calls createArguments on success.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PluginIntegrationArguments;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class GradleIntegrationArgsParser extends ModeArgsParser<PluginIntegrationArguments> {

    public GradleIntegrationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected PluginIntegrationArguments createArguments(CommandLine cmdLine) throws Exception {

        // Absent string options become null. USE_ONLY_PROJECT_REPO_SECTION and NON_ZERO_CODE are
        // presence flags from hasOption. The project include and exclude lists stay raw
        // comma-separated strings, and the rule that exclusion overrides inclusion is not applied
        // here.
        return new PluginIntegrationArguments(getMode(), (String) cmdLine.getParsedOptionValue(ARGS.WSPACE)
                , (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_FILE), (String) cmdLine.getParsedOptionValue(ARGS.PROJECTS_EXCLUDED)
                , (String) cmdLine.getParsedOptionValue(ARGS.PROJECTS_INCLUDED), (String) cmdLine.getParsedOptionValue(ARGS.PLUGIN_VERSION)
                , (String) cmdLine.getParsedOptionValue(ARGS.REPO_CONFIG), cmdLine.hasOption(ARGS.USE_ONLY_PROJECT_REPO_SECTION)
                , cmdLine.hasOption(ARGS.NON_ZERO_CODE));
    }

    @Override
    protected Options getOptions() {
        return new GradleIntegrationOptions().getOptions();
    }

    @Override
    public ExecMode getMode() {
        return ExecMode.GRADLE_INTEGRATE;
    }
}
