/*
 * Static entry point that resolves loggers and level checks through a replaceable LogManager,
 * which is a DefaultLogManager until bindLogManager swaps it. getLogger asks the manager first and
 * falls back to the SLF4J LoggerFactory when the manager returns null. Console loggers take a
 * separately set level that defaults to INFO.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;

public class LogFactory {
    private static LogManager logManager = new DefaultLogManager();

    private static Level consoleLogLevel;

    public static void bindLogManager(LogManager logManager) {
        LogFactory.logManager = logManager;
    }

    public static void setConsoleLogLevel(Level level) {
        consoleLogLevel = level;
    }

    public static Logger getLogger(String name) {
        Logger logger = logManager.getFrameworkLogger(name);
        if (logger == null) {
            logger = LoggerFactory.getLogger(name);
        }

        return logger;
    }

    public static Logger getLogger(Class<?> clazz) {
        Logger logger = logManager.getFrameworkLogger(clazz);
        if (logger == null) {
            // The fallback uses only the simple class name, so classes with the same simple name
            // in different packages share one logger.
            logger = LoggerFactory.getLogger(clazz.getSimpleName());
        }

        return logger;
    }

    public static ConsoleLogger createConsoleLogger() {
        return new ConsoleLogger(getConsoleLogLevel());
    }

    public static ConsoleLogger createConsoleLogger(String context) {
        return new ConsoleLogger(ConsoleLogger.getComponentTag() + ":" + context, getConsoleLogLevel());
    }

    private static Level getConsoleLogLevel() {
        return consoleLogLevel == null ? Level.INFO : consoleLogLevel;
    }

    public static LogManager getLogManager() {
        return logManager;
    }

    /**
     * Compares against the manager's configured level; JsonLogger and LogLevelToStringFormatter
     * both gate their work on this.
     */
    public static boolean isLogEnabled(Level level) {
        return level.enabledAt(getConfiguredLogLevel());
    }

    public static Level getConfiguredLogLevel() {
        return logManager.getConfiguredLogLevel();
    }

    private LogFactory() {
        logManager = new DefaultLogManager();
    }
}
