/*
 * Parses the configuration-mode command line into a ConfigModeArguments object. The inherited
 * parse gets the option set from getOptions, and createArguments copies each option's value into
 * the constructor, with null for any absent option. The mode recorded is always CONFIG.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeOptions;

public class ConfigModeArgsParser extends ModeArgsParser<ConfigModeArguments> {

    public ConfigModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected ConfigModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // The fifteen values after the mode are positional, and fourteen of them are Strings, so
        // their order must match the ConfigModeArguments constructor exactly; swapping two still
        // compiles but puts a value in the wrong field. The String casts rely on the options
        // carrying no non-String type.
        return new ConfigModeArguments(
            getMode(),
            (String) cmdLine.getParsedOptionValue(ARGS.TOKEN),
            (String) cmdLine.getParsedOptionValue(ARGS.TOKEN_FILE),
            (String) cmdLine.getParsedOptionValue(ARGS.APP),
            (String) cmdLine.getParsedOptionValue(ARGS.PROXY),
            cmdLine.hasOption(ARGS.NON_ZERO_CODE),
            (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_BUILD),
            (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_BRANCH),
            (String) cmdLine.getParsedOptionValue(ARGS.BUILD_SESSION_ID),
            (String) cmdLine.getParsedOptionValue(ARGS.BUILD_SESSION_ID_FILE),
            (String) cmdLine.getParsedOptionValue(ARGS.PACKAGES_INCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.PACKAGES_EXCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.NAMESPACES_INCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.NAMESPACES_EXCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_FILES_INCLUDED),
            (String) cmdLine.getParsedOptionValue(ARGS.CONFIG_FILES_EXCLUDED));
    }

    @Override
    protected Options getOptions() {
        // A new ConfigModeOptions is built on every call. Both parse and the help page call this
        // method, so both see the same option definitions.
        return new ConfigModeOptions().getOptions();
    }

    @Override
    public ExecMode getMode() {
        return ExecMode.CONFIG;
    }
}
