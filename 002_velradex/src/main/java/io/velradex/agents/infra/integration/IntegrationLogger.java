package io.velradex.agents.infra.integration;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Get an internal logger before anything else. The integration logger can later be overridden
 * by the one of the plugin.
 *
 * Used to set the integration's logger to be the one used by the plugin.
 *
 */
public class IntegrationLogger {
    /**
     * Shared by every class that reads it; null until the first getLogger call or a plugin logger
     * is set.
     */
    private static Logger logger ;

    public static Logger getLogger() {
        if (logger == null){
            logger = LogFactory.createConsoleLogger();
        }
        return logger;
    }

    /**
     * Enable to change the logger of the integration to whatever logger used by the plugin.
     * This is why we set the "code" below to "unused".
     *
     */
    @SuppressWarnings("unused")
    public static void setPluginLogger(Logger pluginLogger){
        logger = pluginLogger;
    }

    /**
     * Log the given {@code message}.
     * Uses {@link ConsoleLogger#status(String)} if possible.
     */
    public static void logStatus(String message){
        if (logger instanceof ConsoleLogger){
            ConsoleLogger consoleLogger = (ConsoleLogger) logger;
            consoleLogger.status(message);
        } else {
            // Throws NullPointerException if neither getLogger nor setPluginLogger has set a
            // logger yet.
            logger.info(message);
        }
    }
}
