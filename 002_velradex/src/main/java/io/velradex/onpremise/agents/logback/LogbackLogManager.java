/*
 * Binds a logback-backed LogManager into LogFactory and creates agent loggers, wrapping each setup
 * step by setting and then clearing the sl.logback property through LogbackConfigurator. start
 * does the bootstrap in order: set the property, bind this manager, attach the always-print turbo
 * filter, auto-configure, print status and a startup line, configure HTTP client logging, then
 * clear the property. Any exception in start is printed to stderr and swallowed, leaving logging
 * disabled instead of propagating to the caller.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.core.util.StatusPrinter;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.http.client.HttpClientLogging;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogManager;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlTurboFilters;

import io.velradex.dependencies.org.slf4j.ILoggerFactory;
import io.velradex.dependencies.org.slf4j.Logger;

public class LogbackLogManager implements LogManager {

    public static void activateSLLogbackConfiguration() {
        LogbackConfigurator.activateSLLogbackConfiguration();
    }

    public static void start() {
        try {
            // The property has to be in place before binding and configuring, and
            // restoreAppLogbackConfiguration at the end of the try block removes it.
            activateSLLogbackConfiguration();
            LogFactory.bindLogManager(new LogbackLogManager());
            LoggerContext loggerContext = LoggerContextFactory.getLoggerContext();
            // The turbo filter is attached to the context itself, so it is consulted for every
            // logger in that context.
            loggerContext.addTurboFilter(new SlTurboFilters.AlwaysPrintTurboFilter());
            LogbackConfigurator.autoConfigure();

            // Prints only if errors or warnings were recorded; the later print call then dumps the
            // full status list unconditionally.
            StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);

            loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).info(String.format("SL-Logging for Agent [version='%s'] [AgentID='%s'] started with configuration: %s",
                    DefaultEnvironmentInfo.getAgentVersion(), AgentId.getAgentId(), LogbackConfigurator.getLogConfiguration()));
            StatusPrinter.print(loggerContext);
            HttpClientLogging.configureLogsDebug();
            restoreAppLogbackConfiguration();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Failed to start logback, logs are disabled; error: " + e);
        }
    }

    /**
     * Stops the whole shared context, which affects every logger obtained from it, not only the
     * agent's own.
     */
    public static void stop() {
        LoggerContext loggerContext = LoggerContextFactory.getLoggerContext();
        loggerContext.stop();
    }

    @Override
    public void setThreadContext() {}

    @Override
    public Logger getFrameworkLogger(Class<?> clazz) {
        // The simple class name becomes the logger name, so classes with the same simple name in
        // different packages share one logger.
        return getFrameworkLogger(clazz.getSimpleName());
    }

    @Override
    public Logger getFrameworkLogger(String name) {
        // Held only for this call; the finally block clears it even when configuring the logger
        // throws.
        activateSLLogbackConfiguration();
        Logger logger = null;

        try {
            ILoggerFactory loggerFactory = LoggerContextFactory.getLoggerContext();
            // A factory of another type already fails the cast inside getLoggerContext; that
            // exception is caught below and the method returns null.
            if (loggerFactory instanceof LoggerContext) {

                logger = loggerFactory.getLogger(name);
                LogbackConfigurator.INSTANCE.configureLogger((LoggerContext) loggerFactory, logger);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Depending on where the failure happened, the returned logger is either null or
            // created but not configured.
            return logger;
        } finally {
            restoreAppLogbackConfiguration();
        }

        return logger;
    }

    @Override
    public io.velradex.onpremise.agents.infra.logging.Level getConfiguredLogLevel() {
        return LogbackConfigurator.getLogConfiguration().getLogLevel();
    }

    @Override
    public void httpLogsDebugOn(String rootLoggerName) {
        Logger logger = getFrameworkLogger(rootLoggerName);
        // Raises the named logger to DEBUG; httpLogsDebugOff sets OFF instead of restoring any
        // level the logger had before.
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger)logger, io.velradex.dependencies.ch.qos.logback.classic.Level.DEBUG);
    }

    @Override
    public void httpLogsDebugOff(String rootLoggerName) {
        Logger logger = getFrameworkLogger(rootLoggerName);
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger)logger, io.velradex.dependencies.ch.qos.logback.classic.Level.OFF);
    }

    protected static void restoreAppLogbackConfiguration() {
        LogbackConfigurator.clearSLLogbackConfiguration();
    }
}
