/*
 * Reads the sbt build-script restoration command line, parsed against SbtRestoreOptions, into
 * SbtRestorationArguments holding only the mode, the workspace path and whether failures should
 * yield a non-zero exit code.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtRestorationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtRestoreOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class SbtRestorationArgsParser extends ModeArgsParser<SbtRestorationArguments> {
    public SbtRestorationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected SbtRestorationArguments createArguments(CommandLine cmdLine) throws Exception {
        // The mode comes from getMode, so it is always SBT_RESTORE; a missing workspacepath is
        // passed on as null rather than rejected here.
        return new SbtRestorationArguments(
                getMode(),
                (String)cmdLine.getParsedOptionValue("workspacepath"),
                cmdLine.hasOption("enableNoneZeroErrorCode")
        );
    }

    @Override
    protected Options getOptions() {
        SbtRestoreOptions sbtRestoreOptions = new SbtRestoreOptions();
        return sbtRestoreOptions.getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.SBT_RESTORE;
    }
}
