/*
 * Keeps one process-wide set of logging objects (a log configuration, a rolling file appender, a
 * console appender and an SLAppender) in the single enum constant and offers static and instance
 * helpers over them. Static methods set or clear the sl.logback system property, delegate
 * auto-configuration to the current LogbackLogConfiguration, and start timed log sending with a
 * shutdown hook that stops the SLAppender. Instance methods change logger levels through the
 * context returned by the SLF4J factory, cast to logback's LoggerContext, so they assume logback
 * is the bound backend and throw ClassCastException otherwise.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.ConsoleAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.RollingFileAppender;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.velradex.dependencies.org.slf4j.LoggerFactory;

/***
 * Change logback configuration during agent logging initialization.
 *
 */
public enum LogbackConfigurator {

    /**
     * The single constant makes the enum a singleton; every static method reads or replaces this
     * constant's fields.
     */
    INSTANCE;

    public static final String VELRADEX_MARKER = "VELRADEX";
    public static final String SL_LOGBACK = "sl.logback";
    /**
     * Replaceable through setLogConfiguration; the auto-configure methods and getLogConfiguration
     * always act on whichever object is current at the time of the call.
     */
    private LogbackLogConfiguration logConfig = new LogbackLogConfiguration();
    private RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
    private ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<>();
    private SLAppender slAppender = new SLAppender();
    /**
     * Set to true by the first shutdown hook that runs, so the SLAppender is stopped at most once
     * even when several hooks were registered.
     */
    private AtomicBoolean isShutdown = new AtomicBoolean();

    public static void activateSLLogbackConfiguration() {
        // Set by LogbackLogManager before it binds or configures loggers, and removed again
        // through clearSLLogbackConfiguration once that step finishes.
        SystemPropertiesHelper.setProperty(SL_LOGBACK, true);
    }

    public static void clearSLLogbackConfiguration() {
        System.clearProperty(SL_LOGBACK);
    }

    public static void tryConfigureForSendLogsOnShutdown() {
        INSTANCE.logConfig.autoConfigureSendLogsOnShutdown();
    }

    public static void autoConfigureSendLogsByTimer() {
        INSTANCE.logConfig.autoConfigureSendLogsByTimer();
    }

    public static void autoConfigure() {
        INSTANCE.logConfig.autoConfigure();
    }

    public static LogbackLogConfiguration getLogConfiguration() {
        return INSTANCE.logConfig;
    }

    public static void setLogConfiguration(LogbackLogConfiguration logConfig) {
        INSTANCE.logConfig = logConfig;
    }

    public static RollingFileAppender<ILoggingEvent> getRollingFileAppender() {
        return INSTANCE.rollingFileAppender;
    }

    public static ConsoleAppender<ILoggingEvent> getConsoleAppender() {
        return INSTANCE.consoleAppender;
    }

    public static SLAppender getSLAppender() {
        return INSTANCE.slAppender;
    }

    public static void initSendLogsOnTimer(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
        // A new hook is added on every call, so two calls register two hooks; the isShutdown flag
        // keeps the second one from stopping the appender again.
        INSTANCE.slAppender.initLogServiceProxyAndTimer(new LogsServiceProxyHandler(configuration), customerId, appName, labId);
        // Register a shutdown hook to stop all threads - will be called once at the shutdown of the program.
        Runtime.getRuntime().addShutdownHook(INSTANCE.createShutdownHook());
    }

    public static void refreshSendLogsOnTimer() {
        INSTANCE.slAppender.refreshAfterConfigurationChanged();
    }

    /**
     * Checks only the root logger's effective level; any level other than the five compared here,
     * such as OFF or ALL, yields false.
     */
    public static boolean isLogEnable(Level level) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger(Logger.ROOT_LOGGER_NAME);
        if (level == Level.ERROR && logger.isErrorEnabled()) {
            return true;
        }
        if (level == Level.INFO && logger.isInfoEnabled()) {
            return true;
        }
        if (level == Level.DEBUG && logger.isDebugEnabled()) {
            return true;
        }
        if (level == Level.TRACE && logger.isTraceEnabled()) {
            return true;
        }
        if (level == Level.WARN && logger.isWarnEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Casts the SLF4J logger to logback's Logger, so a logger from another backend throws
     * ClassCastException; the false flag is passed unchanged to CustomContextInitilizer.
     */
    public void configureLogger(LoggerContext loggerContext, io.velradex.dependencies.org.slf4j.Logger logger) {
        Logger logbackLogger = (Logger) logger;
        new CustomContextInitilizer().configureLogger(loggerContext, logbackLogger, false);
    }

    /**
     * Applies the same level to every logger the context knows at this moment, root included,
     * overriding any per-logger levels set earlier; loggers created afterwards are not touched.
     */
    public void setLevel(Level level) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggers = loggerContext.getLoggerList();

        for (Logger logger : loggers) {
            logger.setLevel(level);
        }
    }

    public void setLogsOff() {
        setLevel(Level.OFF);
    }

    public void setLogLevel(String loggerName, Level level) {
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        setLoggerLevel(logger, level);
    }

    public void setLoggerLevel(Logger logger, Level level) {
        logger.setLevel(level);
    }

    /**
     * Uses the simple class name rather than the fully qualified one, matching how
     * LogbackLogManager names framework loggers obtained by class.
     */
    public void setLogLevel(Class<?> loggerClass, Level level) {
        Logger logger = (Logger) LoggerFactory.getLogger(loggerClass.getSimpleName());
        setLoggerLevel(logger, level);
    }

    public Level getRootLevel(){
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        return root.getLevel();
    }

    public void setConsoleAppenderForTestsOnly(ConsoleAppender<ILoggingEvent> testableConsoleAppender) {
        this.consoleAppender = testableConsoleAppender;
    }

    /**
     * Logback's toLevel falls back to DEBUG when the name does not match a known level.
     */
    public static Level mapToLogbackLevel(io.velradex.onpremise.agents.infra.logging.Level slLevel ){
        return Level.toLevel(slLevel.getName());
    }

    /**
     * Runs on a JVM shutdown thread; getAndSet reads and marks the flag in one atomic step, so
     * concurrent hooks cannot both see false.
     */
    private Thread createShutdownHook () {
        Thread shutdownHook = new Thread() {
            public void run() {
                Thread.currentThread().setName("Logback ShutdownHook");
                boolean isAlreadyShutdown = isShutdown.getAndSet(true);
                if (!isAlreadyShutdown) {
                    slAppender.stop();
                }
            }
        };
        return shutdownHook;
    }

}
