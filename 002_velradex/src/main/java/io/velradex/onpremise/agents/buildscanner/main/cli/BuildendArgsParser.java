/*
 * Parses the arguments of the BUILDEND mode, which carry a build status together with the shared
 * build attributes, using the options from BuildendOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class BuildendArgsParser extends BuildModeArgsParser<BuildendArguments> {

    public BuildendArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected BuildendArguments createArguments(CommandLine cmdLine) throws Exception {
        // A Boolean object, so a missing status stays null. ok gives TRUE and wins when both ok
        // and failed are given; failed alone gives FALSE.
        Boolean buildStatus = null;

        if (cmdLine.hasOption("ok")) {
            buildStatus = Boolean.TRUE;

        } else if (cmdLine.hasOption("failed")) {
            buildStatus = Boolean.FALSE;
        }

        // With neither flag, no arguments are built, the shared build options are never read, and
        // null is returned.
        if (buildStatus != null) {
            return new BuildendArguments(parseBuildGeneralAttributes(cmdLine), buildStatus);
        }

        return null;
    }

    @Override
    protected Options getOptions() {
        return new BuildendOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.BUILDEND;
    }
}
