/*
 * configure runs when logback sets up the agent's context. configureLogger then runs for each
 * agent logger: it reads LogbackConfigurator's current configuration to set additivity and level
 * and to pick the appenders. The appender objects come from LogbackConfigurator and are shared by
 * every logger. The start methods fill them in and start them only when they are not yet started,
 * so a second logger gets the same instances with the settings of the first call.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import io.velradex.dependencies.ch.qos.logback.classic.spi.Configurator;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.Appender;
import io.velradex.dependencies.ch.qos.logback.core.ConsoleAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import io.velradex.dependencies.ch.qos.logback.core.rolling.RollingFileAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import io.velradex.dependencies.ch.qos.logback.core.spi.ContextAwareBase;
import io.velradex.dependencies.ch.qos.logback.core.util.FileSize;

import io.velradex.onpremise.agents.infra.logging.logback.LogbackUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;

/**
 * Attaches the agent's appenders to an agent logger, as the current log configuration asks: the
 * console, the rolling log files and the appender that sends log lines to the server. Each shared
 * appender is set up once, on first use.
 * <p>
 * Also the (service-registered) configurator of the agent's own logback: it leaves the root logger
 * off and without appenders, so nothing is logged before the agent configures its loggers, and
 * neither a logback.xml of the application nor logback's console default is used.
 */
public class CustomContextInitilizer extends ContextAwareBase implements Configurator {

    /**
     * Package-visible so SLAppender formats the lines it sends with the same pattern as the log
     * file.
     */
    static final String FILE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%pid:%tid] %-5level %logger - %msg%n";
    static final String CONSOLE_PATTERN = "%d{HH:mm:ss.SSS} %slMaker [%pid:%tid] %-5level %logger - %msg%n";

    private static final String LOG_FILE_EXTENSION = ".log";

    @Override
    public ExecutionStatus configure(LoggerContext loggerContext) {
        // Level OFF on the root makes every logger that inherits its level drop all events.
        // Returning DO_NOT_INVOKE_NEXT_IF_ANY keeps logback from running any further configurator
        // after this one.
        loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).setLevel(Level.OFF);
        return ExecutionStatus.DO_NOT_INVOKE_NEXT_IF_ANY;
    }

    /**
     * @param additive whether the logger also passes its events to the application's root logger
     */
    public void configureLogger(LoggerContext loggerContext, Logger logger, boolean additive) {
        LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
        // Runs before any encoder is created below, so the patterns are parsed against the context
        // as addConverters leaves it.
        LogbackUtils.addConverters(loggerContext);

        logger.setAdditive(additive);
        logger.setLevel(LogbackConfigurator.mapToLogbackLevel(logConfig.getLogLevel()));

        if (logConfig.isAppendToConsole()) {
            attach(logger, startConsoleAppender(loggerContext));
        }
        if (logConfig.isAppendToFile()) {
            attach(logger, startRollingFileAppender(loggerContext, logConfig));
        }
        // The server appender is attached whatever the console and file settings say; whether it
        // keeps lines is decided in SLAppender.append.
        attach(logger, startSLAppender(loggerContext));
    }

    private static void attach(Logger logger, Appender<ILoggingEvent> appender) {
        // Checking first keeps a repeated configureLogger call from attaching the same appender
        // twice, which would emit each event twice through it.
        if (!logger.isAttached(appender)) {
            logger.addAppender(appender);
        }
    }

    /**
     * Synchronized on the class, so two threads configuring loggers at once cannot both see an
     * unstarted appender and set it up twice.
     */
    private static synchronized ConsoleAppender<ILoggingEvent> startConsoleAppender(LoggerContext loggerContext) {
        ConsoleAppender<ILoggingEvent> appender = LogbackConfigurator.getConsoleAppender();
        if (!appender.isStarted()) {
            appender.setContext(loggerContext);
            appender.setName("sl-console");
            appender.setEncoder(createEncoder(loggerContext, CONSOLE_PATTERN));
            appender.start();
        }
        return appender;
    }

    /**
     * Writes &lt;folder&gt;/&lt;name&gt;.log, rolled over at the size limit into &lt;name&gt;.1.log
     * ... &lt;name&gt;.&lt;count&gt;.log.
     */
    private static synchronized RollingFileAppender<ILoggingEvent> startRollingFileAppender(LoggerContext loggerContext, LogbackLogConfiguration logConfig) {
        RollingFileAppender<ILoggingEvent> appender = LogbackConfigurator.getRollingFileAppender();
        // Once started, later calls return it unchanged, so a new folder, file name, size or count
        // in the configuration does not reach it.
        if (appender.isStarted()) {
            return appender;
        }
        String basePath = PathUtils.join(logConfig.getLogsFolder(), logConfig.getLogFileName());
        appender.setContext(loggerContext);
        appender.setName("sl-file");
        appender.setFile(basePath + LOG_FILE_EXTENSION);
        appender.setEncoder(createEncoder(loggerContext, FILE_PATTERN));

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.setParent(appender);
        // %i is the index the rolling policy fills in: with base path B the active file is B.log,
        // and rolled files are B.1.log up to B.<max>.log.
        rollingPolicy.setFileNamePattern(basePath + ".%i" + LOG_FILE_EXTENSION);
        rollingPolicy.setMinIndex(1);
        // A file count of zero or below still keeps one rolled file: max(1, 0) = 1, so the window
        // is only B.1.log.
        rollingPolicy.setMaxIndex(Math.max(1, logConfig.getFileCount()));
        appender.setRollingPolicy(rollingPolicy);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(loggerContext);
        // The limit is given in megabytes: a setting of 10 becomes 10 * MB_COEFFICIENT bytes, and
        // the file is rolled over once it grows past that size.
        triggeringPolicy.setMaxFileSize(new FileSize(logConfig.getLogLimitInMB() * FileSize.MB_COEFFICIENT));
        appender.setTriggeringPolicy(triggeringPolicy);

        // Both policies are started before the appender, which is started last, once its encoder
        // and policies are in place.
        rollingPolicy.start();
        triggeringPolicy.start();
        appender.start();
        return appender;
    }

    private static synchronized SLAppender startSLAppender(LoggerContext loggerContext) {
        SLAppender appender = LogbackConfigurator.getSLAppender();
        if (!appender.isStarted()) {
            appender.setContext(loggerContext);
            appender.setName("sl-server");
            appender.start();
        }
        return appender;
    }

    /**
     * Each appender gets its own encoder, started before it is handed over so its pattern is
     * already parsed.
     */
    private static PatternLayoutEncoder createEncoder(LoggerContext loggerContext, String pattern) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern(pattern);
        encoder.start();
        return encoder;
    }
}
