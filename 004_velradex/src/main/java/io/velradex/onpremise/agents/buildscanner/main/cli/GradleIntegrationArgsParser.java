/*
 * Parses the Gradle build-script integration command line into a GradleIntegrationArguments
 * object. The option set comes from GradleIntegrationOptions, and the mode recorded is
 * GRADLE_INTEGRATE.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationOptions;

public class GradleIntegrationArgsParser extends ModeArgsParser<GradleIntegrationArguments> {

    public GradleIntegrationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected GradleIntegrationArguments createArguments(CommandLine cmdLine) throws Exception {
        // The six String values are positional, so their order must match the
        // GradleIntegrationArguments constructor. An absent option arrives as null, and the
        // project lists are passed on as raw comma-separated strings.
        return new GradleIntegrationArguments(
            getMode(),
            (String) cmdLine.getParsedOptionValue(ARGS.WSPACE),
            (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_FILE),
            (String) cmdLine.getParsedOptionValue(ARGS.PROJECTS_EXCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.PROJECTS_INCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.PLUGIN_VERSION),
            (String) cmdLine.getParsedOptionValue(ARGS.REPO_CONFIG),
            cmdLine.hasOption(ARGS.NON_ZERO_CODE));
    }

    @Override
    protected Options getOptions() {
        // Builds fresh options on each call, so parsing and the help page use the same
        // definitions.
        return new GradleIntegrationOptions().getOptions();
    }

    @Override
    public ExecMode getMode() {
        return ExecMode.GRADLE_INTEGRATE;
    }
}
