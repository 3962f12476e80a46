/*
 * Lists the available packages instead of mapping a build: it skips configuration loading,
 * lifecycle events and git collection, and checks only the path arguments and component input
 * before running ModulesScanner. The packages found are logged and printed to the console; the
 * scan step returns true whenever it runs.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Collection;
import java.util.StringJoiner;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Executes scan mode for available modules only.
 *
 */
public class ScanModulesModeExecutor extends ScanModeExecutor {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(ScanModulesModeExecutor.class);

    public ScanModulesModeExecutor(ScanModeArguments arguments) {
        super(arguments);
    }

    /**
     * Left empty, matching isTokenRelevant returning false in this mode.
     */
    @Override
    public void printTokenErrors(TokenData tokenData) {

    }

    @Override
    protected boolean scanFiles() {
        LOG.info("Start scanning for available packages");
        ModulesScanner scanner = new ModulesScanner(getArguments());
        Collection<String> packages = scanner.scan();

        // An empty package list still counts as success.
        if (packages.isEmpty()) {
            LOG.info("No relevant files for available packages scanning");
        }
        else {
            LOG.info("Collected packages (size={}):\n{}",
                    packages.size(), ToStringFormatter.toString(packages)
            );
            printModules(packages);
        }

        return true;
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }

    /**
     * isValidConfiguration is never called, so the inherited configurationInfo stays null; the
     * overridden scanFiles does not read it.
     */
    @Override
    public boolean execute() {
        normalizePathArgs();
        ComponentsInputHandler componentsInputHandler = new ComponentsInputHandler(
                getArguments().getComponentArguments(), false
        );
        ValidationResult componentsValidationResult = componentsInputHandler.processAndValidate();
        if (!componentsValidationResult.isValid()) {
            return handleInvalidResult(componentsValidationResult, INVALID_DEPS_INPUT_CANNOT_SCAN);
        }
        getArguments().setIntegBuildDependencies(componentsInputHandler.getComponents());
        return scanFiles();
    }

    /**
     * A separate copy because the parent's method is private; unlike the parent it sends no
     * start-error event, since no lifecycle was started.
     */
    private boolean handleInvalidResult(ValidationResult invalidResult, String errorMsg) {
        String error = errorMsg + invalidResult.toStringErrors();
        CONSOLE_LOG.error(error);
        return false;
    }

    /**
     * For packages ["a","b"] the output is "available modules :\na,b\n" followed by "[  1] a" and
     * "[  2] b", each on its own line, since %3s right-aligns the index to width three.
     */
    private void printModules(Collection<String> packages) {
        StringJoiner stringJoiner = new StringJoiner(",", "available modules :\n", "\n");
        StringBuilder modulesListStringBuilder = new StringBuilder();
        int i = 1;
        for (String pkg : packages) {
            stringJoiner.add(pkg);
            modulesListStringBuilder.append(String.format("[%3s] %s%n", i++, pkg));
        }

        CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, stringJoiner.toString() + modulesListStringBuilder);
    }

}
