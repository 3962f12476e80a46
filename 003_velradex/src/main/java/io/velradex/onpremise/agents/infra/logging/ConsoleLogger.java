/*
 * Writes log lines to stdout or stderr for the agents. Standard SLF4J calls pass AbstractLogger's
 * level checks (the is...Enabled methods below, driven by Level.enabledAt) and reach
 * handleNormalizedLoggingCall, while status and printError skip those checks and go through print,
 * which first splits a trailing throwable off the arguments. Both routes end in printLine, which
 * builds the prefix from getName and the agent id. Loggers built without a context share the
 * static component tag, which is read again for every line, so initComponentTag changes their
 * prefix from the next line on.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

import java.io.PrintStream;

import io.velradex.dependencies.org.slf4j.Marker;
import io.velradex.dependencies.org.slf4j.helpers.AbstractLogger;
import io.velradex.dependencies.org.slf4j.helpers.MessageFormatter;

/**
 * A logger that writes to the console: errors to stderr, everything else to stdout, each line as
 * "[context] [xy] - [LEVEL] - message" (xy: the first two characters of the agent id; info has no
 * level tag). Messages marked {@link SlMarkers#ALWAYS_PRINT} and errors are written at any level.
 */
public class ConsoleLogger extends AbstractLogger {

    private static final String DEFAULT_COMPONENT_TAG = "Velradex";

    /**
     * Shared by all instances; volatile so that a tag set on one thread is seen by loggers
     * printing on other threads.
     */
    private static volatile String componentTag = DEFAULT_COMPONENT_TAG;

    /**
     * Null means the component tag at the time of printing.
     */
    private final String context;
    /**
     * Threshold for the level checks; errors and ALWAYS_PRINT messages ignore it.
     */
    private final Level level;
    private final PrintStream out;
    private final PrintStream err;

    public ConsoleLogger(Level level) {
        this(null, level);
    }

    public ConsoleLogger(String context) {
        this(context, Level.INFO);
    }

    public ConsoleLogger(String context, Level level) {
        this(context, level, System.out, System.err);
    }

    public ConsoleLogger(String context, Level level, PrintStream out, PrintStream err) {
        this.context = context;
        // AbstractLogger's own name field gets the raw context, which may be null; prefixes use
        // getName below instead.
        this.name = context;
        this.level = level;
        this.out = out;
        this.err = err;
    }

    public static void initComponentTag(String tag) {
        componentTag = tag;
    }

    public static String getComponentTag() {
        return componentTag;
    }

    public static String formattedPrefix(String context) {
        // With context "Agent" and agent id "ab12cd", this gives "[Agent] [ab]".
        return "[" + context + "] [" + AgentId.getAgentId().substring(0, 2) + "]";
    }

    public String getPrefix() {
        return formattedPrefix(getName());
    }

    @Override
    public String getName() {
        // Resolved on each call rather than stored, so a logger without a context follows later
        // initComponentTag calls.
        return context != null ? context : componentTag;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Prints to stdout, without a level tag, at any level.
     */
    public void status(String format, Object... args) {
        // The format uses {} placeholders; a Throwable as the last argument is printed as a stack
        // trace instead of filling a placeholder.
        print(out, "", format, args);
    }

    /**
     * Prints to stderr, with the error tag, at any level.
     */
    public void printError(String msg) {
        // Null arguments leave the message unformatted, and no throwable is found.
        print(err, "[ERROR] - ", msg, null);
    }

    public void printError(String msg, Throwable t) {
        // The throwable, as the only argument, is split off by print and appended after ", error:
        // ".
        print(err, "[ERROR] - ", msg, new Object[]{t});
    }

    /**
     * Prints the text as is to stdout, at any level.
     */
    public void println(String msg) {
        out.println(getPrefix() + " - " + msg);
    }

    @Override
    public boolean isTraceEnabled() {
        // Compares ordinals against the threshold: true at ALL or TRACE, false from DEBUG through
        // OFF.
        return Level.TRACE.enabledAt(level);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        // The ALWAYS_PRINT marker wins even when the threshold is OFF.
        return isAlwaysPrint(marker) || isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return Level.DEBUG.enabledAt(level);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isAlwaysPrint(marker) || isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return Level.INFO.enabledAt(level);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isAlwaysPrint(marker) || isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return Level.WARN.enabledAt(level);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return isAlwaysPrint(marker) || isWarnEnabled();
    }

    /**
     * Errors are always printed.
     */
    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return true;
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        return ConsoleLogger.class.getName();
    }

    @Override
    protected void handleNormalizedLoggingCall(io.velradex.dependencies.org.slf4j.event.Level slf4jLevel, Marker marker,
                                               String format, Object[] args, Throwable t) {
        // Replaces the {} placeholders in order; the throwable arrives separately in t, because
        // AbstractLogger has already split it off.
        String msg = MessageFormatter.basicArrayFormat(format, args);
        switch (slf4jLevel) {
            case ERROR:
                printLine(err, "[ERROR] - ", msg, t);
                break;
            case WARN:
                printLine(out, "[WARN] - ", msg, t);
                break;
            case INFO:
                printLine(out, "", msg, t);
                break;
            case DEBUG:
                printLine(out, "[DEBUG] - ", msg, t);
                break;
            default:
                printLine(out, "[TRACE] - ", msg, t);
                break;
        }
    }

    private void print(PrintStream stream, String tag, String format, Object[] args) {
        Throwable t = MessageFormatter.getThrowableCandidate(args);
        // Example: status("done {}", 3, ex) prints "done 3, error: " followed by the trace of ex.
        if (t != null) {
            args = MessageFormatter.trimmedCopy(args);
        }
        printLine(stream, tag, MessageFormatter.basicArrayFormat(format, args), t);
    }

    private void printLine(PrintStream stream, String tag, String msg, Throwable t) {
        // Every line starts with the prefix, then " - ", the level tag (empty for info and status)
        // and the message.
        StringBuilder line = new StringBuilder(getPrefix()).append(" - ").append(tag).append(msg);
        if (t != null) {
            line.append(", error: ");
            appendThrowable(line, t);
        }
        stream.println(line.toString());
    }

    private static void appendThrowable(StringBuilder sb, Throwable t) {
        sb.append(t.getClass().getName()).append(": ").append(t.getMessage()).append(Constants.LINE_SEPARATOR);
        for (StackTraceElement ste : t.getStackTrace()) {
            sb.append("\tat ").append(ste.getClassName()).append(".").append(ste.getMethodName())
                    .append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(")")
                    .append(Constants.LINE_SEPARATOR);
        }
        // Recurses into the cause under a "Caused by: " header; the identity check stops at a
        // throwable that names itself as its cause.
        if (t.getCause() != null && t.getCause() != t) {
            sb.append("Caused by: ");
            appendThrowable(sb, t.getCause());
        }
    }

    private static boolean isAlwaysPrint(Marker marker) {
        // True when the marker is ALWAYS_PRINT or references it; a null marker never matches.
        return marker != null && marker.contains(SlMarkers.ALWAYS_PRINT);
    }
}
