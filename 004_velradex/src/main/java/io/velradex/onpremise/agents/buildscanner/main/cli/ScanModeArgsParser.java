/*
 * Builds the scan-mode argument object from an already parsed command line for one fixed exec
 * mode. createArguments reads each option by name and passes the values by position to the
 * ScanModeArguments constructor. Two helpers derive the component file and the module path length
 * along the way. getOptions builds its option set from ScanModeOptions for the same exec mode, so
 * the option names read here are the names that option set has to declare.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeOptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class ScanModeArgsParser extends BuildModeArgsParser<ScanModeArguments> {

    /**
     * Set once in the constructor and used both to pick the option set and to tag the resulting
     * arguments, so the two always agree on the mode.
     */
    private ModesOptions.ExecMode execMode;
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public ScanModeArgsParser(CommandLineParser parser, ModesOptions.ExecMode execMode) {
        super(parser);
        this.execMode = execMode;
    }

    @Override
    protected ScanModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // Every value is passed by position, and most are Strings, so swapping two getters still
        // compiles but silently misroutes values. The order here must track the constructor's
        // parameter order exactly; for example, server comes before customerid. getArgList
        // supplies the arguments that did not match any option.
        return new ScanModeArguments(execMode, parseBuildGeneralAttributes(cmdLine),
                (String) cmdLine.getParsedOptionValue("server"),
                (String) cmdLine.getParsedOptionValue("customerid"),
                (String) cmdLine.getParsedOptionValue("workspacepath"),
                (String) cmdLine.getParsedOptionValue("branch"),
                (String) cmdLine.getParsedOptionValue("build"),
                (String) cmdLine.getParsedOptionValue("appname"),
                (String) cmdLine.getParsedOptionValue("moduleName"),
                parseComponentFile(cmdLine),
                cmdLine.hasOption("recursive"),
                (String) cmdLine.getParsedOptionValue("packagesincluded"),
                (String) cmdLine.getParsedOptionValue("packagesexcluded"),
                (String) cmdLine.getParsedOptionValue("filesincluded"),
                (String) cmdLine.getParsedOptionValue("filesexcluded"),
                cmdLine.hasOption("enableNoneZeroErrorCode"),
                (String) cmdLine.getParsedOptionValue("pathToMetaJson"),
                (String) cmdLine.getParsedOptionValue("propertiesFileName"),
                cmdLine.hasOption("noPropertiesFile"),
                (String) cmdLine.getParsedOptionValue("scmProvider"),
                (String) cmdLine.getParsedOptionValue("scmVersion"),
                (String) cmdLine.getParsedOptionValue("scmBaseUrl"),
                (String) cmdLine.getParsedOptionValue("scm"),
                parseModulePathLengthValue(cmdLine),
                (String) cmdLine.getParsedOptionValue("sourcePath"),
                (String) cmdLine.getParsedOptionValue("customFilterFile"),
                cmdLine.getArgList()

        );
    }

    /**
     * The newer option name is checked first. If both names are given, the deprecated one is
     * ignored and no notice is logged. If neither is present, null is returned and reaches
     * ComponentArguments as is.
     */
    private String parseComponentFile(CommandLine cmdLine) throws Exception {
        if (cmdLine.hasOption("io.velradex.dependencies.componentfile")) {
            return (String) cmdLine.getParsedOptionValue("io.velradex.dependencies.componentfile");
        }
        if (cmdLine.hasOption("dependenciesFile")) {
            CONSOLE_LOG.info("Option '{}' is deprecated, the option '{}' should be used instead", "dependenciesFile", "io.velradex.dependencies.componentfile");
            return (String) cmdLine.getParsedOptionValue("dependenciesFile");
        }
        return null;
    }

    private Integer parseModulePathLengthValue(CommandLine cmdLine) throws Exception {
        // The parsed value is cast to Number, so this option must be parsed as a numeric type.
        // When the option is absent, the default of 2 applies. Otherwise intValue is used, so a
        // value of 3 gives 3.
        Number modulePathLength = (Number) cmdLine.getParsedOptionValue("modulePathLength");
        return (modulePathLength != null ? modulePathLength.intValue() : ScanModeArguments.DEFAULT_MOST_SIGNIFICANT_PATH);
    }

    @Override
    protected Options getOptions() {
        // A fresh ScanModeOptions is built on every call, which keeps the options in line with
        // execMode.
        return new ScanModeOptions(execMode).getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return execMode;
    }
}
