/*
 * Converts a command line for the scan-style modes into ScanModeArguments. Unlike the fixed-mode
 * parsers, the mode is supplied at construction and drives both the option set, through
 * ScanModeOptions, and the mode recorded in the arguments. Package include and exclude lists pass
 * through ParameterAmendProcessor before use. The component file comes from either its current or
 * its deprecated option, and the module path length defaults to 2.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeOptions;
import io.velradex.onpremise.agents.buildscanner.utils.ParameterAmendProcessor;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ScanModeArgsParser extends BuildModeArgsParser<ScanModeArguments> {
    /**
     * Set once by the constructor and read by getOptions, getMode and createArguments, so one
     * instance serves a single mode.
     */
    private ModesOptions.ExecMode execMode;
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private final ParameterAmendProcessor parameterAmendProcessor;

    public ScanModeArgsParser(CommandLineParser parser, ModesOptions.ExecMode execMode, ParameterAmendProcessor parameterAmendProcessor) {
        super(parser);
        this.execMode = execMode;
        this.parameterAmendProcessor = parameterAmendProcessor;
    }

    @Override
    protected Options getOptions() {
        ScanModeOptions scanModeOptions = new ScanModeOptions(execMode);
        return scanModeOptions.getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return execMode;
    }

    @Override
    protected ScanModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // General build attributes come from the inherited parseBuildGeneralAttributes. Here
        // recursive is a plain presence flag, and getArgList adds the leftover command-line words
        // that matched no option.
        return new ScanModeArguments(
                execMode,
                parseBuildGeneralAttributes(cmdLine),
                (String)cmdLine.getParsedOptionValue("server"),
                (String)cmdLine.getParsedOptionValue("customerid"),
                (String)cmdLine.getParsedOptionValue("workspacepath"),
                (String)cmdLine.getParsedOptionValue("branch"),
                (String)cmdLine.getParsedOptionValue("build"),
                (String)cmdLine.getParsedOptionValue("appname"),
                (String)cmdLine.getParsedOptionValue("moduleName"),

                parseComponentFile(cmdLine),

                cmdLine.hasOption("recursive"),
                fixedPackages("packagesincluded", (String)cmdLine.getParsedOptionValue("packagesincluded")),
                fixedPackages("packagesexcluded", (String)cmdLine.getParsedOptionValue("packagesexcluded")),
                (String)cmdLine.getParsedOptionValue("filesincluded"),
                (String)cmdLine.getParsedOptionValue("filesexcluded"),
                cmdLine.hasOption("enableNoneZeroErrorCode"),
                (String)cmdLine.getParsedOptionValue("pathToMetaJson"),
                (String)cmdLine.getParsedOptionValue("propertiesFileName"),
                cmdLine.hasOption("noPropertiesFile"),
                (String)cmdLine.getParsedOptionValue("scmProvider"),
                (String)cmdLine.getParsedOptionValue("scmVersion"),
                (String)cmdLine.getParsedOptionValue("scmBaseUrl"),
                (String)cmdLine.getParsedOptionValue("scm"),
                parseModulePathLengthValue(cmdLine),
                (String)cmdLine.getParsedOptionValue("sourcePath"),
                (String)cmdLine.getParsedOptionValue("customFilterFile"),
                cmdLine.getArgList()
        );
    }

    /**
     * Passes the option name along with its value so the processor can tell the include list from
     * the exclude list; an omitted option reaches it as null.
     */
    private String fixedPackages(String paramName, String paramValue) {
        String fixedParam = parameterAmendProcessor.amendIncludesExcludes(paramName, paramValue);
        return fixedParam;
    }

    /**
     * componentfile wins when both are given; dependenciesFile is still honoured but logs a
     * deprecation note, and null means neither was supplied.
     */
    private String parseComponentFile(CommandLine cmdLine) throws Exception {
        if (cmdLine.hasOption("componentfile")) {
            return (String)cmdLine.getParsedOptionValue("componentfile");
        }

        if (cmdLine.hasOption("dependenciesFile")) {
            CONSOLE_LOG.info("Option '{}' is deprecated, the option '{}' should be used instead", "dependenciesFile", "componentfile");
            return (String)cmdLine.getParsedOptionValue("dependenciesFile");
        }

        return null;
    }

    /**
     * The cast expects a numeric option type. Omitting the option gives 2, while for example a
     * parsed 3 gives 3.
     */
    private Integer parseModulePathLengthValue(CommandLine cmdLine) throws Exception {
        Number modulePathLength = (Number)cmdLine.getParsedOptionValue("modulePathLength");
        return  modulePathLength != null ? modulePathLength.intValue() : 2;
    }

}
