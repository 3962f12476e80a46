/*
 * Turns the raw command line into the arguments of exactly one execution mode, in two passes. The
 * first pass parses with the mode options of ModesOptions only, to find which single mode was
 * named. The second pass hands the original array to the parser registered for that mode. All
 * registered mode parsers share the one DefaultParser created with each instance. Failures found
 * here are printed to the console and answered with null instead of an exception.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.utils.ParameterAmendProcessor;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.DefaultParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.slf4j.Logger;

@Data
public class ArgsParserWrapper {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static Logger LOG = LogFactory.getLogger(ArgsParserWrapper.class);

    /**
     * Maps each mode to its parser. HELP has no entry and is handled in parseArgs. SCAN and
     * MODULES use the same parser class, told apart by the mode passed to it.
     */
    private Map<ModesOptions.ExecMode, ModeArgsParser<?>> argsParsers = new HashMap<ModesOptions.ExecMode, ModeArgsParser<?>>();

    private CommandLineParser parser = new DefaultParser();

    public ArgsParserWrapper() {
        argsParsers.put(ModesOptions.ExecMode.SCAN,
                new ScanModeArgsParser(parser, ModesOptions.ExecMode.SCAN, new ParameterAmendProcessor()));
        argsParsers.put(ModesOptions.ExecMode.MODULES,
                new ScanModeArgsParser(parser, ModesOptions.ExecMode.MODULES, new ParameterAmendProcessor()));
        argsParsers.put(ModesOptions.ExecMode.CONFIG, new ConfigModeArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.PRCONFIG, new PrConfigModeArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.POM, new PomIntegrationArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.RESTORE, new PomRestoreArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.GRADLE_INTEGRATE, new GradleIntegrationArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.GRADLE_RESTORE, new GradleRestorationArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.BUILDEND, new BuildendArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.COMPONENT_UPDATE,
                new ComponentModeArgsParser(parser, ModesOptions.ExecMode.COMPONENT_UPDATE));
        argsParsers.put(ModesOptions.ExecMode.COMPONENT_DELETE,
                new ComponentModeArgsParser(parser, ModesOptions.ExecMode.COMPONENT_DELETE));
        argsParsers.put(ModesOptions.ExecMode.SBT_INTEGRATE, new SbtIntegrationArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.SBT_RESTORE, new SbtRestorationArgsParser(parser));
        argsParsers.put(ModesOptions.ExecMode.ENCODE_TOKEN, new EncodeTokenArgsParser(parser));
    }

    public ExecModeArguments parse(String[] args) {
        ModesOptions mo = new ModesOptions();
        Options options = mo.getOptions();

        CommandLine cmdLine;
        try {
            // The third argument stops option parsing at the first token these mode options do not
            // recognise and keeps the rest as plain arguments, so mode-specific options do not
            // fail this pass. A mode flag placed after such a token is not seen.
            cmdLine = parser.parse(options, args, true);
        } catch (Exception e) {
            CONSOLE_LOG.println("\n" + e.getMessage());
            LOG.error(e.getMessage());
            displayNoModeSelectedView(options);
            return null;
        }

        ModesOptions.ExecMode execMode = detectExecMode(cmdLine);
        if (execMode == null) {
            displayNoModeSelectedView(options);
            return null;
        }

        return parseArgs(args, execMode);
    }

    /**
     * Checks every mode in declaration order and needs exactly one to be present. For example, a
     * command line naming both SCAN and CONFIG returns null at the second match, and so does a
     * command line with no mode.
     */
    private ModesOptions.ExecMode detectExecMode(CommandLine cmdLine) {
        ModesOptions.ExecMode detected = null;

        for (ModesOptions.ExecMode e : ModesOptions.ExecMode.values()) {
            if (cmdLine.hasOption(e.getValue())) {
                if (detected != null) { // More then one mode specified.
                    return null;
                }
                detected = e;
            }
        }
        return detected;
    }

    /**
     * Returns null for HELP after printing every mode's help, and also for a mode without a
     * registered parser. Otherwise the mode parser re-reads the full original array, including the
     * mode flag itself.
     */
    private ExecModeArguments parseArgs(String[] args, ModesOptions.ExecMode execMode) {
        ExecModeArguments execArgs = null;

        if (execMode == ModesOptions.ExecMode.HELP) {
            displayHelpView();
        } else {
            ModeArgsParser<?> argsParser = argsParsers.get(execMode);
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
        // Iterates a HashMap, so the order in which the modes' help appears is not fixed.
        for (ModeArgsParser<?> argsParser : argsParsers.values()) {
            argsParser.displayHelpView();
        }
    }

    protected void displayNoModeSelectedView(Options options) {
        // Also used when more than one mode was given, so the message reports a missing mode in
        // that case too. The usage text is built from the mode options alone.
        CONSOLE_LOG.info("mode argument is missing; please provide one of the following modes:{}\n", Arrays.asList(ModesOptions.ExecMode.values()));
        new HelpFormatter().printHelp("Type '-help' for more information.", "", options, "", true);
    }
}
