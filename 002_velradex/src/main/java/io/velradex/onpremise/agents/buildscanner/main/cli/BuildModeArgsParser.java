/*
 * Base for the parsers of build modes. It adds a helper that reads the options shared by those
 * modes into BuildGeneralAttributes.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;

public abstract class BuildModeArgsParser<T extends BaseBuildModeArguments> extends ModeArgsParser<T> {

    public BuildModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    /**
     * Each value is read with getParsedOptionValue and cast to String, so an option that was not
     * given becomes null. The values are passed in the order token, token file, session id,
     * session id file, proxy, and any parse exception goes to the caller.
     */
    protected BaseBuildModeArguments.BuildGeneralAttributes parseBuildGeneralAttributes(CommandLine cmdLine) throws Exception {
        return new BaseBuildModeArguments.BuildGeneralAttributes(
            (String) cmdLine.getParsedOptionValue("token"),
            (String) cmdLine.getParsedOptionValue("tokenfile"),
            (String) cmdLine.getParsedOptionValue("buildsessionid"),
            (String) cmdLine.getParsedOptionValue("buildsessionidfile"),
            (String) cmdLine.getParsedOptionValue("proxy")
        );
    }
}
