/*
 * Turns a parsed command line for the pom integration mode into PomIntegrationArguments, using the
 * option set from PomIntegrationOptions and reporting POM as its mode.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PomIntegrationArgsParser extends ModeArgsParser<PomIntegrationArguments> {

    public PomIntegrationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected Options getOptions() {
        PomIntegrationOptions pomOpts = new PomIntegrationOptions();
        return pomOpts.getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.POM;
    }

    @Override
    protected PomIntegrationArguments createArguments(CommandLine cmdLine) throws Exception {
        // A missing recursive option counts as true; any other value except true in any letter
        // case, such as yes, gives false.
        boolean recursive = Boolean.parseBoolean(cmdLine.getOptionValue("recursive", "true"));
        // Absent valued options come through as null and absent flags as false; the String casts
        // rely on those options carrying plain string values.
        return new PomIntegrationArguments(recursive, getMode(), (String) cmdLine.getParsedOptionValue("workspacepath"),
                cmdLine.hasOption("enableNoneZeroErrorCode"), (String) cmdLine.getParsedOptionValue("configfile"),
                (String) cmdLine.getParsedOptionValue("pluginversion"), cmdLine.hasOption("modifyParentPom"),
                (String) cmdLine.getParsedOptionValue("mavenLocalRepoPath"),
                (String) cmdLine.getParsedOptionValue("integrationToken"));
    }

}
