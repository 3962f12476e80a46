/*
 * Turns config-mode command-line values into a ConfigModeArguments, using the option set from
 * ConfigModeOptions. ModeArgsParser.parse runs the parser with those options and then calls
 * createArguments.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ConfigModeArgsParser extends ModeArgsParser<ConfigModeArguments> {

    public ConfigModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected ConfigModeArguments createArguments(CommandLine cmdLine) throws Exception {

        // The values go in the constructor's positional order, so adding an option means matching
        // its place in ConfigModeArguments. An option not given arrives as null, because
        // getParsedOptionValue returns null for absent options. The non-zero flag is a boolean
        // from hasOption. The include and exclude filters stay raw comma-separated strings.
        return new ConfigModeArguments(getMode(), (String) cmdLine.getParsedOptionValue(ARGS.TOKEN), (String) cmdLine.getParsedOptionValue(ARGS.TOKEN_FILE)
                , (String) cmdLine.getParsedOptionValue(ARGS.APP), (String) cmdLine.getParsedOptionValue(ARGS.PROXY)
                , cmdLine.hasOption(ARGS.NON_ZERO_CODE)
                , (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_BUILD)
                , (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_BRANCH)
                , (String) cmdLine.getParsedOptionValue(ARGS.BUILD_SESSION_ID)
                , (String) cmdLine.getParsedOptionValue(ARGS.BUILD_SESSION_ID_FILE)
                , (String) cmdLine.getParsedOptionValue(ARGS.PACKAGES_INCLUDED)
                , (String) cmdLine.getParsedOptionValue(ARGS.PACKAGES_EXCLUDED)
                , (String) cmdLine.getParsedOptionValue(ARGS.NAMESPACES_INCLUDED)
                , (String) cmdLine.getParsedOptionValue(ARGS.NAMESPACES_EXCLUDED)
                , (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_FILES_INCLUDED)
                , (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_FILES_EXCLUDED))
        ;
    }

    @Override
    protected Options getOptions() {
        return new ConfigModeOptions().getOptions();
    }

    @Override
    public ExecMode getMode() {
        // A constant mode, passed into the arguments and printed in the help header.
        return ExecMode.CONFIG;
    }
}
