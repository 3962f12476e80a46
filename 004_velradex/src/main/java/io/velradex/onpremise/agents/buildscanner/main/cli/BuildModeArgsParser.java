/*
 * Base for parsers of build-related modes, supplying shared extraction of the token, build session
 * id and proxy options into BuildGeneralAttributes for subclasses to wrap.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments.BuildGeneralAttributes;

public abstract class BuildModeArgsParser<T extends BaseBuildModeArguments> extends ModeArgsParser<T> {

    public BuildModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    /**
     * getParsedOptionValue returns null for an option absent from the command line, so any
     * attribute may be null; token and token file are read independently.
     */
    protected BuildGeneralAttributes parseBuildGeneralAttributes(CommandLine cmdLine) throws Exception{
        return new BuildGeneralAttributes((String) cmdLine.getParsedOptionValue("token"),
                                          (String) cmdLine.getParsedOptionValue("tokenfile"),
                                          (String) cmdLine.getParsedOptionValue("buildsessionid"),
                                          (String) cmdLine.getParsedOptionValue("buildsessionidfile"),
                                          (String) cmdLine.getParsedOptionValue("proxy"));
    }
}
