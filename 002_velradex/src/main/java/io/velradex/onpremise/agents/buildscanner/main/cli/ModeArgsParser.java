/*
 * Base for the per-mode parsers. parse runs Commons CLI with the subclass's getOptions, then hands
 * the CommandLine to createArguments. An exception from either step is written to the console and
 * the log, the mode's help is printed, and null is returned. Callers must therefore treat null as
 * a failed parse.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.Getter;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.slf4j.Logger;

@AllArgsConstructor
public abstract class ModeArgsParser<T extends ExecModeArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(GradleIntegrationArgsParser.class);

    @Getter private CommandLineParser parser;

    /**
     * Returns null, never a partial result, when parsing or argument building throws.
     */
    public T parse(String[] mainArgs) {
        try {
            CommandLine cmdLine = parser.parse(getOptions(), mainArgs);
            return createArguments(cmdLine);
        } catch (Exception e) {
            handleParsingException(e);
            return null;
        }
    }

    public void displayHelpView() {
        HelpFormatter helpFormater = new HelpFormatter();
        // Help is wrapped at 120 columns under the program name "build-scanner". The last
        // argument, true, makes HelpFormatter print an automatic usage line.
        int printLineWidth = 120;
        String header = String.format("options ('%s' mode):", getMode().name());

        helpFormater.printHelp(printLineWidth, "build-scanner", header, getOptions(), "", true);
    }

    /**
     * Protected so a subclass can change how failures are reported. The message goes to both the
     * console and the log before help is shown.
     */
    protected void handleParsingException(Exception e) {
        CONSOLE_LOG.error(e.getMessage());
        LOG.error("Invalid input: {}", e.getMessage());
        displayHelpView();
    }

    protected abstract T createArguments(CommandLine cmdLine) throws Exception;

    protected abstract Options getOptions();

    public abstract ExecMode getMode();
}
