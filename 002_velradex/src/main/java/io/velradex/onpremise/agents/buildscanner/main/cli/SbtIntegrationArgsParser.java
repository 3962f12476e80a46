/*
 * Collects the sbt build-script integration settings (workspace path, config file, plugin version
 * and the non-zero exit code flag) from a command line parsed against SbtIntegrationOptions into
 * SbtIntegrationArguments, reporting SBT_INTEGRATE as its mode.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtIntegrationOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class SbtIntegrationArgsParser extends ModeArgsParser<SbtIntegrationArguments> {
    public SbtIntegrationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected SbtIntegrationArguments createArguments(CommandLine cmdLine) throws Exception {
        // Unlike the pom parsers, there is no recursive option here; omitted path and version
        // options reach the arguments as null.
        return new SbtIntegrationArguments(
                getMode(),
                (String)cmdLine.getParsedOptionValue("workspacepath"),
                (String)cmdLine.getParsedOptionValue("configfile"),
                (String)cmdLine.getParsedOptionValue("pluginversion"),
                cmdLine.hasOption("enableNoneZeroErrorCode"));
    }

    @Override
    protected Options getOptions() {
        // A fresh option set is built on every call.
        SbtIntegrationOptions sbtIntegrationOptions = new SbtIntegrationOptions();
        return sbtIntegrationOptions.getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.SBT_INTEGRATE;
    }
}
