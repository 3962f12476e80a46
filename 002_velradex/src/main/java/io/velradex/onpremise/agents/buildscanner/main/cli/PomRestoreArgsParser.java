/*
 * Maps a parsed command line for pom restoration, selected by restore or restorePom, into
 * PomRestoreArguments, using the options from PomRestoreOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PomRestoreArgsParser extends ModeArgsParser<PomRestoreArguments> {

    public PomRestoreArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected PomRestoreArguments createArguments(CommandLine cmdLine) throws Exception {
        // Recursion defaults to true when the option is omitted; only the text true, in any letter
        // case, keeps it on, so false or a misspelling turns it off.
        boolean recursive = Boolean.parseBoolean(cmdLine.getOptionValue("recursive", "true"));
        return new PomRestoreArguments(recursive, getMode(), (String) cmdLine.getParsedOptionValue("workspacepath"),
                cmdLine.hasOption("enableNoneZeroErrorCode"));
    }

    @Override
    protected Options getOptions() {
        // A fresh option set is built on each call.
        PomRestoreOptions pomOpts = new PomRestoreOptions();
        return pomOpts.getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.RESTORE;
    }

}
