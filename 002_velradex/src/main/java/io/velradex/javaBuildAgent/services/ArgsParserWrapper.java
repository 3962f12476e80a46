/*
 * Parses the build scanner's command line in two passes with Apache Commons CLI. parse first reads
 * only the mode flags from ModesOptions, letting unknown tokens through; then the chosen mode's
 * full option set is parsed strictly into a ConfigModeArguments or ScanModeArguments object. Help
 * and error paths print usage text through UserMessageHelper and HelpFormatter and end in a null
 * result, which callers treat as no mode to run.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.ConfigModeArguments;
import io.velradex.javaBuildAgent.entity.ConfigModeOptions;
import io.velradex.javaBuildAgent.entity.ModesOptions;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.javaBuildAgent.entity.ScanModeOptions;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ArgsParserWrapper {

    /**
     * One DefaultParser is reused for both passes; it holds no results between parse calls.
     */
    private CommandLineParser parser = new DefaultParser();
    private UserMessageHelper userMessageHelper;
    private ILogger logger;


    public ArgsParserWrapper(ILogFactory logFactory, UserMessageHelper userMessageHelper) {
        this.logger = logFactory.getLogger("ArgsParserWrapper");
        this.userMessageHelper = userMessageHelper;
    }

    /**
     * Returns ConfigModeArguments, ScanModeArguments or null; the caller has to check the runtime
     * type.
     */
    public Object parse(String[] args) {
        ModesOptions mo = new ModesOptions();
        Options options = mo.getOptions();

        CommandLine cmdLine;
        try {
            // With stopAtNonOption set, a token this mode-only option set does not know stops
            // option parsing and is kept as a leftover argument instead of throwing, so the
            // mode-specific flags survive this pass.
            cmdLine = parser.parse(options, args, true);

        }
        catch(ParseException e) {
            userMessageHelper.println("\n" + e.getMessage());
            logger.error(e.getMessage());
            displayNoModeSelectedView(options);
            return null;
        }

        boolean config = cmdLine.hasOption("config");
        boolean scan = cmdLine.hasOption("scan");
        boolean help = cmdLine.hasOption("help");

        // Exactly one of config or scan picks that mode; both or neither fall through to help if
        // it was given, else to the invalid-mode text. Example: -config -scan -help shows the full
        // help and returns null.
        if (config && !scan){
            return createConfigArguments(args);
        } else if(scan && !config) {
            return createScanArguments(args);
        }else if (help){
            displayHelpView();
        }
        else {
            displayNoModeSelectedView(options);
        }

        return null;
    }

    private ConfigModeArguments createConfigArguments(String[] args){
        ConfigModeOptions cmo = new ConfigModeOptions();

        try{
            logger.info("parsing config arguments...");
            // This second pass is strict: an option not defined for config mode throws
            // ParseException and shows config help instead. Options not given come back as null
            // from getParsedOptionValue.
            CommandLine cmdLine = parser.parse(cmo.getOptions(), args);
            return new ConfigModeArguments(
                            (String) cmdLine.getParsedOptionValue("token"),
                            (String) cmdLine.getParsedOptionValue("tokenfile"),
                            (String) cmdLine.getParsedOptionValue("appname"),
                            (String) cmdLine.getParsedOptionValue("buildname"),
                            (String) cmdLine.getParsedOptionValue("branchname"),
                            (String) cmdLine.getParsedOptionValue("buildsessionid"),
                            (String) cmdLine.getParsedOptionValue("buildsessionidfile"),
                            (String) cmdLine.getParsedOptionValue("proxy"),
                            (String) cmdLine.getParsedOptionValue("packagesincluded"),
                            (String) cmdLine.getParsedOptionValue("packagesexcluded"),
                            cmdLine.hasOption("enableNoneZeroErrorCode")
            );
        }
        catch(ParseException e) {
            this.handleConfigException(e, cmo.getOptions());
        }

        return null;
    }

    private ScanModeArguments createScanArguments(String[] args){
        ScanModeOptions smo = new ScanModeOptions();

        try{
            logger.debug("parsing scan arguments...");
             // Strict parse against the scan options; dependency may be repeated, and
             // getOptionValues gives null when it is absent.
             CommandLine cmdLine = parser.parse(smo.getOptions(), args);
             return new ScanModeArguments(
                     (String) cmdLine.getParsedOptionValue("customerid"),
                     (String) cmdLine.getParsedOptionValue("token"),
                     (String) cmdLine.getParsedOptionValue("tokenfile"),
                     (String) cmdLine.getParsedOptionValue("server"),
                     (String) cmdLine.getParsedOptionValue("proxy"),
                     (String) cmdLine.getParsedOptionValue("workspacepath"),
                     (String) cmdLine.getParsedOptionValue("branch"),
                     (String) cmdLine.getParsedOptionValue("build"),
                     (String) cmdLine.getParsedOptionValue("appname"),
                     (String) cmdLine.getParsedOptionValue("moduleName"),
                     (String) cmdLine.getParsedOptionValue("uniqueModuleId"),
                     cmdLine.getOptionValues("dependency"),
                     (String) cmdLine.getParsedOptionValue("dependenciesFile"),
                     cmdLine.hasOption("recursive"),
                     (String) cmdLine.getParsedOptionValue("packagesincluded"),
                     (String) cmdLine.getParsedOptionValue("packagesexcluded"),
                     (String) cmdLine.getParsedOptionValue("filesincluded"),
                     (String) cmdLine.getParsedOptionValue("filesexcluded"),
                     cmdLine.hasOption("enableNoneZeroErrorCode"),
                     (String) cmdLine.getParsedOptionValue("pathToMetaJson"),
                     (String) cmdLine.getParsedOptionValue("baseSourceFolder"),
                     (String) cmdLine.getParsedOptionValue("propertiesFileName"),
                     cmdLine.hasOption("noPropertiesFile"),
                     (String) cmdLine.getParsedOptionValue("buildsessionid"),
                     (String) cmdLine.getParsedOptionValue("buildsessionidfile"),
                     cmdLine.hasOption("isLastModule")
             );
        }
        catch(ParseException e) {
           // The helper's return value is dropped; null reaches the caller through the return
           // below.
           this.handleScanException(e, smo.getOptions());
        }

        return null;
    }

    protected ConfigModeArguments handleConfigException(Exception e, Options opts) {

        userMessageHelper.printError(e.getMessage());
        this.displayConfigHelpView();

        return null;
    }

    private ScanModeArguments handleScanException(Exception e, Options opts) {

        userMessageHelper.printError(e.getMessage());
        this.displayScanHelpView();

        return null;
    }

    /**
     * Prints config usage, then scan usage.
     */
    protected void displayHelpView() {
        this.displayConfigHelpView();
        this.displayScanHelpView();
    }

    private void displayConfigHelpView(){

        ConfigModeOptions cmo = new ConfigModeOptions();
        displayModeHelpView("config", cmo.getOptions());
    }

    private void displayScanHelpView(){

        ScanModeOptions smo = new ScanModeOptions();
        displayModeHelpView("scan", smo.getOptions());
    }

    private void displayModeHelpView(String mode, Options options){
        HelpFormatter helpFormater = new HelpFormatter();
        helpFormater.printHelp("\n\n" + mode + " options:\n\n", "", options, "", true);
    }

    /**
     * Shown when no single valid mode was chosen; usage is printed from the mode-only options
     * passed in.
     */
    protected void displayNoModeSelectedView(Options options)
    {
        userMessageHelper.println("VelraDex Build Scanner: invalid mode. Valid modes are 'scan' or 'config'.\n\n");
        new HelpFormatter().printHelp("Type '-help' for more information.", "", options, "" ,true);
    }
}
