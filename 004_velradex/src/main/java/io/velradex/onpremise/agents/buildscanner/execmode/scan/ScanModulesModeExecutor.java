/*
 * Runs a scan-mode variant that lists available packages instead of sending build mappings. It
 * turns off token checks and configuration validation, and its scan step runs ModulesScanner and
 * prints the packages it finds.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Collection;

public class ScanModulesModeExecutor extends ScanModeExecutor {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(ScanModulesModeExecutor.class);


    public ScanModulesModeExecutor(ScanModeArguments arguments) {
        super(arguments);
    }

    @Override
    public void printTokenErrors(TokenData tokenData) {
        //	do not report on invalid token - not needed for available modules mode
    }

    /**
     * Skips loading entirely, so the inherited configurationInfo stays null for the rest of
     * execute.
     */
    @Override
    protected boolean isValidConfiguration() {
        return true;
    }

    @Override
    protected boolean scanFiles() {
        LOG.info("Start scanning for available packages");

        ModulesScanner scanner = new ModulesScanner(getArguments());
        Collection<String> packages = scanner.scan();
        if(packages.isEmpty()) {
            LOG.info("No relevant files for available packages scanning");
        }
        else {
            LOG.info("Collected packages (size={}):\n{}", packages.size(), ToStringFormatter.toString(packages));
            printModules(packages);
        }
        // Always reports success, even when no packages are found.
        return true;
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }

    /**
     * Joins the modules with commas, with no trailing comma. For example, ["a","b","c"] gives
     * lastCtr 2, so commas follow indexes 0 and 1, giving "a,b,c". The joined line is printed
     * first, then the formatted collection.
     */
    private void printModules(Collection<String> modules) {
        StringBuilder buf = new StringBuilder();
        int ctr = 0;
        int lastCtr = modules.size()-1;

        for (String element : modules) {
            buf.append(element);
            if (ctr++ < lastCtr)
                buf.append(",");
        }
        CONSOLE_LOG.info("available modules :\n{}\n{}", buf.toString(), ToStringFormatter.toString(modules));
    }

}
