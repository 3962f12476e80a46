/*
 * Parses build-end arguments: the build result from the ok or failed flag, plus the shared general
 * attributes.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendOptions;

/**
 * A parser of build-end arguments
 */
public class BuildendArgsParser extends BuildModeArgsParser<BuildendArguments> {

    public BuildendArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected BuildendArguments createArguments(CommandLine cmdLine) throws Exception {

        // A Boolean rather than boolean, so null can mean that neither result flag was given.
        Boolean buildStatus = null;

        // ok is checked first, so passing both flags records a successful build.
        if (cmdLine.hasOption("ok")) {
            buildStatus = true;
        } else if (cmdLine.hasOption("failed")) {
            buildStatus = false;
        }

        if (buildStatus != null) {
            return new BuildendArguments(parseBuildGeneralAttributes(cmdLine), buildStatus);
        } else {
            // Without a build result no arguments object is created.
            return null;
        }
    }

    @Override
    protected Options getOptions() {
        // Builds a fresh option set on each call.
        return new BuildendOptions().getOptions();
    }

    @Override
    public ExecMode getMode() {
        return ExecMode.BUILDEND;
    }

}
