/*
 * Gives every mode parser the same parse-and-help flow. parse asks the subclass for its Options,
 * lets the injected Commons CLI parser match the raw arguments against them, and passes the
 * resulting CommandLine to the subclass's createArguments. Any exception on that path prints the
 * message and the mode's help page, and parse then returns null. Each subclass supplies only the
 * option set, the conversion into its argument type and its mode.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok generates the constructor that takes the parser, which subclasses call through
 * super(parser), and the getter for the parser.
 */
@AllArgsConstructor
public abstract class ModeArgsParser<T extends ExecModeArguments> {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * The logger is named after GradleIntegrationArgsParser, so entries from every subclass appear
     * under that name.
     */
    private static Logger LOG = LogFactory.getLogger(GradleIntegrationArgsParser.class);

    @Getter
    private CommandLineParser parser;

    /**
     * Returns null rather than throwing on any failure, including a RuntimeException from
     * getOptions or createArguments, so callers must check the result for null.
     */
    public T parse(String[] mainArgs) {
        try {
            LOG.info("parsing arguments ...");
            CommandLine cmdLine = parser.parse(getOptions(), mainArgs);
            return this.createArguments(cmdLine);
        } catch (Exception e) {
            handleParsingException(e);
            return null;
        }
    }

    public void displayHelpView() {
        HelpFormatter helpFormater = new HelpFormatter();
        int printLineWidth = 120;
        // For the CONFIG mode the header reads: options ('CONFIG' mode):
        String header = String.format("options ('%s' mode):", getMode().name());
        // The final true makes HelpFormatter print a usage line built from the options, wrapped at
        // 120 columns.
        helpFormater.printHelp(printLineWidth, "build-scanner", header, this.getOptions(), "", true);
    }

    /**
     * Protected so a subclass can replace the reporting. The message goes to the console and to
     * the log before the help page is printed.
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
