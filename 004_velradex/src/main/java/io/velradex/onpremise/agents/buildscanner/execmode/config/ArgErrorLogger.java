/*
 * Static helpers that print argument and validation problems to the console logger created once
 * for the class. The config mode executors call them while checking their arguments, before
 * deciding whether to fail.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ArgErrorLogger {
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Used when either of two alternative arguments would satisfy the requirement, such as "token"
     * or "tokenfile".
     */
    public static void errMissingArgs(String firstArgName, String secondArgName) {
        CONSOLE_LOG.error("Missing mandatory argument: one of '{}' or '{}'", firstArgName, secondArgName);
    }

    public static void errMissingArg(String argName) {
        CONSOLE_LOG.error("Missing mandatory argument '{}'", argName);
    }

    public static void warnMissingArg(String argName) {
        CONSOLE_LOG.error("Missing optional argument '{}'", argName);
    }



    /**
     * The result formats and prints its own errors to the shared console logger.
     */
    public static void errValidationResult(ValidationResult validationResult) {
        validationResult.logErrors(CONSOLE_LOG);
    }


}
