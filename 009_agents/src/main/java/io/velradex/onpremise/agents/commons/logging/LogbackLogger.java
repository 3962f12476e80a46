/*
 * Wraps one named logback logger taken from the shared logger context and gives it appenders of
 * its own: a console appender and size-rolled files, both formatted with the same pattern. Each
 * appender is recorded as it is attached, so dispose can later detach and stop exactly those and
 * leave appenders added by others in place. Level changes and output calls go straight to the
 * logback logger, with warning mapped to warn.
 */
package io.velradex.onpremise.agents.commons.logging;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.Appender;
import io.velradex.dependencies.ch.qos.logback.core.ConsoleAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import io.velradex.dependencies.ch.qos.logback.core.rolling.RollingFileAppender;
import io.velradex.dependencies.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import io.velradex.dependencies.ch.qos.logback.core.util.FileSize;
import io.velradex.dependencies.org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * ILogger over a logback logger of its own, with the console and rolling-file appenders it is given.
 */
public class LogbackLogger implements ILogger {
    /**
     * Time to the millisecond, thread, level padded to five characters, logger name shortened to
     * at most 36 characters, then message and line separator.
     */
    private static final String PATTERN = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    private final Logger logger;
    private final LoggerContext context;
    private final List<Appender<ILoggingEvent>> appenders = new ArrayList<>();

    public LogbackLogger(String name) {
        // The cast holds only when slf4j is bound to logback classic, and fails with
        // ClassCastException otherwise. Asking the context for the same name again returns the
        // same logback logger.
        this.context = (LoggerContext) LoggerFactory.getILoggerFactory();
        this.logger = context.getLogger(name);
        // Without this, each event would also reach the appenders of ancestor loggers such as root
        // and could be written again there.
        this.logger.setAdditive(false);
    }

    public void setLevel(Level level) {
        logger.setLevel(level);
    }

    public void addConsoleAppender() {
        ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<>();
        appender.setContext(context);
        appender.setEncoder(createEncoder());
        // Every component is configured first and started last; logback does not write through an
        // appender that was never started.
        appender.start();
        attach(appender);
    }

    /**
     * Rolls over when the file reaches limitInKB, keeping at most fileCount files (name.1 ... name.N).
     */
    public void addFileAppender(String fileName, int limitInKB, int fileCount) {
        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setFile(fileName);

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(context);
        // The rolling policy needs its parent appender to know which active file to rename on
        // rollover.
        rollingPolicy.setParent(appender);
        rollingPolicy.setFileNamePattern(fileName + ".%i");
        rollingPolicy.setMinIndex(1);
        // A fileCount of zero or below still keeps one rolled file: fileCount 0 gives the window
        // 1..1.
        rollingPolicy.setMaxIndex(Math.max(1, fileCount));
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(context);
        // KB_COEFFICIENT is 1024, so a limitInKB of 512 gives 524288 bytes.
        triggeringPolicy.setMaxFileSize(new FileSize(limitInKB * FileSize.KB_COEFFICIENT));
        triggeringPolicy.start();

        // Both policies are set before the appender is started, because a rolling appender checks
        // for them when it starts.
        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.setEncoder(createEncoder());
        appender.start();
        attach(appender);
    }

    /**
     * Each appender gets its own encoder from here, built and started with the shared context and
     * pattern.
     */
    private PatternLayoutEncoder createEncoder() {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(PATTERN);
        encoder.start();
        return encoder;
    }

    /**
     * Recording the appender here is what lets dispose undo exactly these attachments.
     */
    private void attach(Appender<ILoggingEvent> appender) {
        appenders.add(appender);
        logger.addAppender(appender);
    }

    @Override public void trace(String message) { logger.trace(message); }
    @Override public void trace(String message, Object arg) { logger.trace(message, arg); }
    @Override public void trace(String message, Object... arg) { logger.trace(message, arg); }
    @Override public void debug(String message) { logger.debug(message); }
    @Override public void debug(String message, Object arg) { logger.debug(message, arg); }
    @Override public void debug(String message, Object... arg) { logger.debug(message, arg); }
    @Override public void info(String message) { logger.info(message); }
    @Override public void info(String message, Object arg) { logger.info(message, arg); }
    @Override public void info(String message, Object... arg) { logger.info(message, arg); }
    @Override public void warning(String message) { logger.warn(message); }
    @Override public void warning(String message, Object arg) { logger.warn(message, arg); }
    @Override public void warning(String message, Object... arg) { logger.warn(message, arg); }
    @Override public void error(String message) { logger.error(message); }
    @Override public void error(String message, Object arg) { logger.error(message, arg); }
    @Override public void error(String message, Object... arg) { logger.error(message, arg); }
    @Override public void error(String message, Throwable throwable) { logger.error(message, throwable); }

    /**
     * Detaches and stops the appenders this logger added.
     */
    @Override
    public void dispose() {
        // Detaching before stopping keeps new events from reaching an appender that is being
        // stopped. Clearing the list afterwards makes a second dispose do nothing.
        for (Appender<ILoggingEvent> appender : appenders) {
            logger.detachAppender(appender);
            appender.stop();
        }
        appenders.clear();
    }
}
