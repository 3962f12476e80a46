/*
 * Builds GradleRestorationArguments for Gradle restore mode from options in GradleRestoreOptions.
 * It needs only the workspace path and the non-zero exit flag.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleRestorationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleRestoreOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class GradleRestorationArgsParser extends ModeArgsParser<GradleRestorationArguments> {

    public GradleRestorationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected GradleRestorationArguments createArguments(CommandLine cmdLine) throws Exception {

        // The workspace is null when the option is absent; the flag is true only when it is
        // present.
        return new GradleRestorationArguments(getMode(), (String) cmdLine.getParsedOptionValue(ARGS.WSPACE)
                , cmdLine.hasOption(ARGS.NON_ZERO_CODE));
    }

    @Override
    protected Options getOptions() {
        return new GradleRestoreOptions().getOptions();
    }

    @Override
    public ExecMode getMode() {
        return ExecMode.GRADLE_RESTORE;
    }
}
