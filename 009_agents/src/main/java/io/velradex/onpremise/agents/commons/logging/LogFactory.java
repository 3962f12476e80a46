/*
 * Builds a logger from LogConfiguration. It hands out the shared NullLogger when logging is
 * disabled, when there is no output target, or when setup throws.
 */
package io.velradex.onpremise.agents.commons.logging;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.onpremise.agents.infra.utils.PathUtils;

public class LogFactory implements ILogFactory {

    public static final LogFactory INSTANCE = new LogFactory();

    /**
     * Returns NullLogger.INSTANCE if getLogger lets an Exception escape; Errors still propagate.
     */
    public ILogger getLoggerSafe(String name) {
        try {
            return getLogger(name);
        } catch(Exception e) {
            return NullLogger.INSTANCE;
        }
    }

    @Override
    public ILogger getLogger(String name) {
        try {
            LogConfiguration loggerConfig = LogConfiguration.getInstance();
            if (!loggerConfig.isEnabled()) {
                return NullLogger.INSTANCE;
            }
            LogbackLogger logger = new LogbackLogger(name);

            // With neither console nor file output, the new logger is set to OFF and dropped in
            // favour of NullLogger.
            if (!loggerConfig.isAppendToConsole() && !loggerConfig.isAppendToFile()) {
                logger.setLevel(Level.OFF);
                return NullLogger.INSTANCE;
            }

            logger.setLevel(loggerConfig.getLogLevel());

            if (loggerConfig.isAppendToConsole()) {
                logger.addConsoleAppender();
            }

            if (loggerConfig.isAppendToFile()) {
                // With default settings this joins "logs" and "java-agent"; the size limit is
                // passed in KB.
                String filename = PathUtils.join(loggerConfig.getLogsFolder(), loggerConfig.getLogFileName());

                logger.addFileAppender(filename, loggerConfig.getLogLimitInKB(), loggerConfig.getFileCount());
            }

            return logger;
        } catch(Exception e) {
            return NullLogger.INSTANCE;
        }
    }
}
