/*
 * Reads the token, token-file and output-file options for ExecMode.ENCODE_TOKEN into an
 * EncodeTokenArguments, with the options defined by EncodeTokenOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.EncodeTokenArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.EncodeTokenOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class EncodeTokenArgsParser extends ModeArgsParser<EncodeTokenArguments> {

    public EncodeTokenArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected EncodeTokenArguments createArguments(CommandLine cmdLine) throws Exception {
        // Uses getOptionValue rather than getParsedOptionValue, so values come back as raw strings
        // with no type conversion, and as null when absent. Unlike the other parsers, the mode is
        // not passed in.
        return new EncodeTokenArguments(cmdLine.getOptionValue(ARGS.TOKEN), cmdLine.getOptionValue(ARGS.TOKEN_FILE), cmdLine.getOptionValue(ARGS.OUTPUT_FILE));
    }

    @Override
    protected Options getOptions() {
        return new EncodeTokenOptions(ExecMode.ENCODE_TOKEN).getOptions();
    }

    @Override
    public ExecMode getMode() {
        return ExecMode.ENCODE_TOKEN;
    }
}
