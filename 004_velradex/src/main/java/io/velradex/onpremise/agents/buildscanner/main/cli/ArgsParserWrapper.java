/*
 * Turns the raw command line into mode-specific arguments in two passes. A first parse against
 * ModesOptions finds which single mode flag is present, then the original args are parsed again by
 * the per-mode parser registered in the constructor. Every failure path prints usage or help and
 * returns null, which App treats as nothing to run. One DefaultParser instance serves the first
 * pass and is shared by every mode parser.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.DefaultParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for the fields.
 */
@Data
public class ArgsParserWrapper {
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(ArgsParserWrapper.class);

    /**
     * SCAN and MODULES share the ScanModeArgsParser class but carry different modes; HELP has no
     * entry and is handled separately in parseArgs.
     */
    private Map<ExecMode, ModeArgsParser<?>> argsParsers = new HashMap<>();
    private CommandLineParser parser = new DefaultParser();

    public ArgsParserWrapper(){
        argsParsers.put(ExecMode.SCAN, new ScanModeArgsParser(parser, ExecMode.SCAN));
        argsParsers.put(ExecMode.MODULES, new ScanModeArgsParser(parser, ExecMode.MODULES));
        argsParsers.put(ExecMode.CONFIG, new ConfigModeArgsParser(parser));
        argsParsers.put(ExecMode.PRCONFIG, new PrConfigModeArgsParser(parser));
        argsParsers.put(ExecMode.POM, new PomIntegrationArgsParser(parser));
        argsParsers.put(ExecMode.RESTORE, new PomRestoreArgsParser(parser));
        argsParsers.put(ExecMode.GRADLE_INTEGRATE, new GradleIntegrationArgsParser(parser));
        argsParsers.put(ExecMode.GRADLE_RESTORE, new GradleRestorationArgsParser(parser));
        argsParsers.put(ExecMode.BUILDEND, new BuildendArgsParser(parser));
        argsParsers.put(ExecMode.COMPONENT_UPDATE, new ComponentModeArgsParser(parser, ExecMode.COMPONENT_UPDATE));
        argsParsers.put(ExecMode.COMPONENT_DELETE, new ComponentModeArgsParser(parser, ExecMode.COMPONENT_DELETE));
    }

    public ExecModeArguments parse(String[] args) {
        ModesOptions mo = new ModesOptions();
        Options options = mo.getOptions();

        CommandLine cmdLine;
        try {
            // With stopAtNonOption set, an unrecognized token stops parsing instead of throwing,
            // so mode-specific options do not break this first mode-detection pass.
            cmdLine = parser.parse(options, args, true);
        } catch (Exception e) {
            CONSOLE_LOG.println("\n" + e.getMessage());
            LOG.error(e.getMessage());
            displayNoModeSelectedView(options);
            return null;
        }

        ExecMode execMode = detectExecMode(cmdLine);
        if (execMode == null) {
            displayNoModeSelectedView(options);
            return null;
        }

        return parseArgs(args, execMode);
    }

    /**
     * Returns null both when no mode flag is present and when more than one is, e.g. passing both
     * the scan and config flags shows the no-mode usage view.
     */
    private ExecMode detectExecMode(CommandLine cmdLine) {
        ExecMode detected = null;
        for (ExecMode e : ExecMode.values()) {
            if (cmdLine.hasOption(e.getValue())) {
                if (detected != null) {
                    return null;
                }
                detected = e;
            }
        }
        return detected;
    }

    private ExecModeArguments parseArgs(String[] args, ExecMode execMode) {
        ExecModeArguments execArgs = null;
        // HELP only prints every registered parser's help and returns null, so App exits without
        // running a mode.
        if (execMode == ExecMode.HELP) {
            displayHelpView();
        } else {
            ModeArgsParser<?> argsParser = argsParsers.get(execMode);
            // A mode with no registered parser yields null silently, without printing usage.
            if (argsParser != null) {
                execArgs = argsParser.parse(args);
            }
        }

        if (execArgs != null) {
            LOG.debug("Created from cli: {}", execArgs);
        }

        return execArgs;
    }

    protected void displayHelpView() {
        // HashMap iteration means the help sections do not follow the enum declaration order.
        for (ModeArgsParser<?> argsParser : argsParsers.values()) {
            argsParser.displayHelpView();
        }
    }

    protected void displayNoModeSelectedView(Options options) {
        CONSOLE_LOG.info("mode argument is missing; please provide one of the following modes:{}\n", Arrays.asList(ModesOptions.ExecMode.values()));
        new HelpFormatter().printHelp("Type '-help' for more information.", "", options, "", true);
    }
}
