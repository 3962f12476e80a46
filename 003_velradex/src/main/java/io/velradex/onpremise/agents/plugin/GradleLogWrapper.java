/*
 * Wraps a Gradle logger so that every message gets the plugin tag prefix and must pass a gate
 * built from an on/off switch and an optional configured level. Each logging overload first asks
 * the matching is...Enabled method. That method feeds the wrapped logger's own answer and a fixed
 * Level into isLogEnabled, and only if the gate allows it is the tagged text handed to the wrapped
 * logger. Overloads with one argument or a varargs array are formatted here through
 * LogFormatAdapter and then re-enter the plain-string overload. Two-argument, marker and Throwable
 * overloads pass their arguments through for the wrapped logger to format. The switch and the
 * level are set only in the constructor.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFormatAdapter;

import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.Logger;
import org.slf4j.Marker;

/**
 *
 * Wrapping the logger provided by gradle, prefixing messages with the plugin tag and filtering them by the configured log level
 *
 *
 */
public class  GradleLogWrapper implements Logger, org.slf4j.Logger {
    /**
     * Text passed to ConsoleLogger.formattedPrefix to build the prefix on every message.
     */
    public static final String PLUGIN_TAG = "Velradex Gradle Plugin";

    /**
     * Receives every message that passes the gate; getName and the enabled checks also consult it.
     */
    private final Logger logger;
    /**
     * Master switch read by isLogEnabled: only TRUE lets anything through, so both false and null
     * silence every method, lifecycle and quiet included.
     */
    private Boolean enabled;
    /**
     * Configured threshold; when non-null it replaces the wrapped logger's own verdict for every
     * level that maps to a Level.
     */
    private Level slLogLevel;

    /**
     * All public constructors end here; the fields are stored as given, without checks.
     */
    private GradleLogWrapper(Logger logger, Boolean enabled, Level slLogLevel) {
        this.logger = logger;
        this.enabled = enabled;
        this.slLogLevel = slLogLevel;
    }

    /**
     * Stores whatever Level.get returns for the text, null included; a null level makes the gate
     * fall back to the wrapped logger's answer.
     */
    public GradleLogWrapper(Logger logger, Boolean enabled, String slLogLevelStr) {
        this(logger, enabled, Level.get(slLogLevelStr));
    }

    /**
     * Leaves the switch null, so isLogEnabled returns false for every level and this instance
     * emits nothing.
     */
    public GradleLogWrapper(Logger logger) {
        this(logger, null, "");
    }

    /**
     * Plain info text is written through the wrapped logger's lifecycle method, not info, while
     * the Throwable, marker and two-argument info overloads further down call the wrapped info.
     */
    @Override
    public void info(final String string) {
        if (isInfoEnabled()) {
            this.logger.lifecycle(pluginTag(string));
        }
    }

    @Override
    public void info(final String format, final Object arg) {
        // Formats once here, then calls info(String), which checks the gate again and adds the
        // tag; the outer check skips formatting when the level is off.
        if (isInfoEnabled()) {
            info(LogFormatAdapter.normalizedMessage(format, arg));
        }

    }

    @Override
    public void info(final String format, Object... args) {
        if (isInfoEnabled()) {
            info(LogFormatAdapter.normalizedMessage(format, args));
        }
    }

    /**
     * Uses the wrapped logger's log method with LogLevel.DEBUG; the format overloads below end
     * here.
     */
    @Override
    public void debug(final String string) {
        if (isDebugEnabled()) {
            this.logger.log(LogLevel.DEBUG, pluginTag(string));
        }
    }

    @Override
    public void debug(final String format, final Object arg) {
        if (isDebugEnabled()) {
            debug(LogFormatAdapter.normalizedMessage(format, arg));
        }

    }

    @Override
    public void debug(final String format, Object... args) {
        if (isDebugEnabled()) {
            debug(LogFormatAdapter.normalizedMessage(format, args));
        }
    }

    /**
     * Trace text with no, one or varargs arguments is gated by the debug check and written as
     * debug, so it appears whenever debug does; the Throwable, marker and two-argument trace
     * overloads use isTraceEnabled and the wrapped trace method instead.
     */
    public void trace(final String string) {
        if (isDebugEnabled()) {
            debug(string);
        }
    }

    /**
     * Example: trace("id={}", 7) checks isDebugEnabled, formats through debug(format, arg) and
     * ends in the wrapped logger's DEBUG log call.
     */
    public void trace(final String format, final Object arg) {
        if (isDebugEnabled()) {
            debug(format, arg);
        }
    }

    @Override
    public void trace(final String format, Object... args) {
        if (isDebugEnabled()) {
            debug(format, args);
        }
    }

    @Override
    public void warn(final String string) {
        if (isWarnEnabled()) {
            this.logger.log(LogLevel.WARN, pluginTag(string));
        }
    }

    @Override
    public void warn(final String format, final Object arg) {
        if (isWarnEnabled()) {
            warn(LogFormatAdapter.normalizedMessage(format, arg));
        }

    }

    @Override
    public void warn(final String format, Object... args) {
        if (isWarnEnabled()) {
            warn(LogFormatAdapter.normalizedMessage(format, args));
        }
    }

    @Override
    public void error(String string) {
        if (isErrorEnabled()) {
            this.logger.log(LogLevel.ERROR, pluginTag(string));
        }
    }

    @Override
    public void error(final String format, final Object arg) {
        if (isErrorEnabled()) {
            error(LogFormatAdapter.normalizedMessage(format, arg));
        }
    }

    @Override
    public void error(final String format, Object... args) {
        if (isErrorEnabled()) {
            error(LogFormatAdapter.normalizedMessage(format, args));
        }
    }

    /**
     * The Throwable is forwarded as its own argument to the wrapped logger; only the message gets
     * the tag.
     */
    @Override
    public void error(String string, Throwable e) {
        if (isErrorEnabled()) {
            this.logger.log(LogLevel.ERROR, pluginTag(string), e);
        }
    }

    /**
     * From here the slf4j overloads keep their arguments, markers and Throwables unchanged and
     * only swap the message for its tagged form.
     */
    @Override
    public void debug(String message, Throwable throwable) {
        if (isDebugEnabled()) {
            this.logger.debug(pluginTag(message), throwable);
        }
    }

    @Override
    public void debug(Marker marker, String message) {
        if (isDebugEnabled()) {
            this.logger.debug(marker, pluginTag(message));
        }
    }

    /**
     * Arguments are passed through unformatted, so placeholder substitution happens in the wrapped
     * logger after the tag is prepended, unlike debug(format, arg), which formats through
     * LogFormatAdapter first.
     */
    @Override
    public void debug(String message, Object firstArgument, Object secondArgument) {
        if (isDebugEnabled()) {
            this.logger.debug(pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void debug(Marker marker, String message, Object argument) {
        if (isDebugEnabled()) {
            this.logger.debug(marker, pluginTag(message), argument);
        }
    }

    @Override
    public void debug(Marker marker, String message, Object... arguments) {
        if (isDebugEnabled()) {
            this.logger.debug(marker, pluginTag(message), arguments);
        }
    }

    @Override
    public void debug(Marker marker, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            this.logger.debug(marker, pluginTag(message), throwable);
        }
    }

    @Override
    public void debug(Marker marker, String message, Object firstArgument, Object secondArgument) {
        if (isDebugEnabled()) {
            this.logger.debug(marker, pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void error(Marker marker, String message) {
        if (isErrorEnabled()) {
            this.logger.error(marker, pluginTag(message));
        }
    }

    @Override
    public void error(String message, Object firstArgument, Object secondArgument) {
        if (isErrorEnabled()) {
            this.logger.error(pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void error(Marker marker, String message, Object argument) {
        if (isErrorEnabled()) {
            this.logger.error(marker, pluginTag(message), argument);
        }
    }

    @Override
    public void error(Marker marker, String message, Object... arguments) {
        if (isErrorEnabled()) {
            this.logger.error(marker, pluginTag(message), arguments);
        }
    }

    @Override
    public void error(Marker marker, String message, Throwable throwable) {
        if (isErrorEnabled()) {
            this.logger.error(marker, pluginTag(message), throwable);
        }
    }

    @Override
    public void error(Marker marker, String message, Object firstArgument, Object secondArgument) {
        if (isErrorEnabled()) {
            this.logger.error(marker, pluginTag(message), firstArgument, secondArgument);
        }
    }

    /**
     * Reports the wrapped logger's name; the wrapper adds none of its own.
     */
    @Override
    public String getName() {
        return this.logger.getName();
    }

    @Override
    public void info(String message, Throwable throwable) {
        if (isInfoEnabled()) {
            this.logger.info(pluginTag(message), throwable);
        }
    }

    @Override
    public void info(Marker marker, String message) {
        if (isInfoEnabled()) {
            this.logger.info(marker, pluginTag(message));
        }
    }

    @Override
    public void info(String message, Object firstArgument, Object secondArgument) {
        if (isInfoEnabled()) {
            this.logger.info(pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void info(Marker marker, String message, Object argument) {
        if (isInfoEnabled()) {
            this.logger.info(marker, pluginTag(message), argument);
        }
    }

    @Override
    public void info(Marker marker, String message, Object... arguments) {
        if (isInfoEnabled()) {
            this.logger.info(marker, pluginTag(message), arguments);
        }
    }

    @Override
    public void info(Marker marker, String message, Throwable throwable) {
        if (isInfoEnabled()) {
            this.logger.info(marker, pluginTag(message), throwable);
        }
    }

    @Override
    public void info(Marker marker, String message, Object firstArgument, Object secondArgument) {
        if (isInfoEnabled()) {
            this.logger.info(marker, pluginTag(message), firstArgument, secondArgument);
        }
    }

    /**
     * Each is...Enabled method pairs the wrapped logger's own flag with the fixed Level for that
     * method; with a configured level only the Level comparison counts.
     */
    @Override
    public boolean isDebugEnabled() {
        return isLogEnabled(this.logger.isDebugEnabled(), Level.DEBUG);
    }

    /**
     * The marker affects only the wrapped logger's flag, which a configured level overrides, so
     * with a level set the marker changes nothing.
     */
    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isLogEnabled(this.logger.isDebugEnabled(marker), Level.DEBUG);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLogEnabled(this.logger.isErrorEnabled(), Level.ERROR);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return isLogEnabled(this.logger.isErrorEnabled(marker), Level.ERROR);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLogEnabled(this.logger.isInfoEnabled(), Level.INFO);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isLogEnabled(this.logger.isInfoEnabled(marker), Level.INFO);
    }

    @Override
    public boolean isTraceEnabled() {
        return isLogEnabled(this.logger.isTraceEnabled(), Level.TRACE);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return isLogEnabled(this.logger.isTraceEnabled(marker), Level.TRACE);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLogEnabled(this.logger.isWarnEnabled(), Level.WARN);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return isLogEnabled(this.logger.isWarnEnabled(marker), Level.WARN);
    }

    /**
     * Trace overloads from here on use the trace check and the wrapped trace method.
     */
    @Override
    public void trace(String message, Throwable throwable) {
        if (isTraceEnabled()) {
            this.logger.trace(pluginTag(message), throwable);
        }
    }

    @Override
    public void trace(Marker marker, String message) {
        if (isTraceEnabled()) {
            this.logger.trace(marker, pluginTag(message));
        }
    }

    @Override
    public void trace(String message, Object firstArgument, Object secondArgument) {
        if (isTraceEnabled()) {
            this.logger.trace(pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void trace(Marker marker, String message, Object argument) {
        if (isTraceEnabled()) {
            this.logger.trace(marker, pluginTag(message), argument);
        }
    }

    @Override
    public void trace(Marker marker, String message, Object... arguments) {
        if (isTraceEnabled()) {
            this.logger.trace(marker, pluginTag(message), arguments);
        }
    }

    @Override
    public void trace(Marker marker, String message, Throwable throwable) {
        if (isTraceEnabled()) {
            this.logger.trace(marker, pluginTag(message), throwable);
        }
    }

    @Override
    public void trace(Marker marker, String message, Object firstArgument, Object secondArgument) {
        if (isTraceEnabled()) {
            this.logger.trace(marker, pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void warn(String message, Throwable throwable) {
        if (isWarnEnabled()) {
            this.logger.warn(pluginTag(message), throwable);
        }
    }

    @Override
    public void warn(Marker marker, String message) {
        if (isWarnEnabled()) {
            this.logger.warn(marker, pluginTag(message));
        }
    }

    @Override
    public void warn(String message, Object firstArgument, Object secondArgument) {
        if (isWarnEnabled()) {
            this.logger.warn(pluginTag(message), firstArgument, secondArgument);
        }
    }

    @Override
    public void warn(Marker marker, String message, Object argument) {
        if (isWarnEnabled()) {
            this.logger.warn(marker, pluginTag(message), argument);
        }
    }

    @Override
    public void warn(Marker marker, String message, Object... arguments) {
        if (isWarnEnabled()) {
            this.logger.warn(marker, pluginTag(message), arguments);
        }
    }

    @Override
    public void warn(Marker marker, String message, Throwable throwable) {
        if (isWarnEnabled()) {
            this.logger.warn(marker, pluginTag(message), throwable);
        }
    }

    @Override
    public void warn(Marker marker, String message, Object firstArgument, Object secondArgument) {
        if (isWarnEnabled()) {
            this.logger.warn(marker, pluginTag(message), firstArgument, secondArgument);
        }
    }

    /**
     * Maps Gradle's level to a Level by enum name, for example LogLevel.WARN gives
     * Level.get("WARN"); if that lookup gives null, the wrapped logger's isEnabled decides.
     */
    @Override
    public boolean isEnabled(LogLevel logLevel) {
        return isLogEnabled(this.logger.isEnabled(logLevel), Level.get(logLevel.name()));
    }

    /**
     * LIFECYCLE is gated as INFO, so with a configured level info(String) and lifecycle reduce to
     * the same Level.INFO check.
     */
    @Override
    public boolean isLifecycleEnabled() {
        return isLogEnabled(this.logger.isLifecycleEnabled(), Level.INFO);
    }

    /**
     * QUIET is gated as WARN, so with a configured level quiet messages appear only when WARN is
     * enabled at it.
     */
    @Override
    public boolean isQuietEnabled() {
        return isLogEnabled(this.logger.isQuietEnabled(), Level.WARN);
    }

    @Override
    public void lifecycle(String message) {
        if (isLifecycleEnabled()) {
            this.logger.lifecycle(pluginTag(message));
        }
    }

    @Override
    public void lifecycle(String message, Object... arguments) {
        if (isLifecycleEnabled()) {
            this.logger.lifecycle(pluginTag(message), arguments);
        }
    }

    @Override
    public void lifecycle(String message, Throwable throwable) {
        if (isLifecycleEnabled()) {
            this.logger.lifecycle(pluginTag(message), throwable);
        }
    }

    /**
     * Unlike the named methods, the gate here depends on the level passed in, through isEnabled.
     */
    @Override
    public void log(LogLevel logLevel, String message) {
        if (isEnabled(logLevel)) {
            this.logger.log(logLevel, pluginTag(message));
        }
    }

    @Override
    public void log(LogLevel logLevel, String message, Object... arguments) {
        if (isEnabled(logLevel)) {
            this.logger.log(logLevel, pluginTag(message), arguments);
        }
    }

    @Override
    public void log(LogLevel logLevel, String message, Throwable throwable) {
        if (isEnabled(logLevel)) {
            this.logger.log(logLevel, pluginTag(message), throwable);
        }
    }

    @Override
    public void quiet(String message) {
        if (isQuietEnabled()) {
            this.logger.quiet(pluginTag(message));
        }
    }

    @Override
    public void quiet(String message, Object... arguments) {
        if (isQuietEnabled()) {
            this.logger.quiet(pluginTag(message), arguments);
        }
    }

    @Override
    public void quiet(String message, Throwable throwable) {
        if (isQuietEnabled()) {
            this.logger.quiet(pluginTag(message), throwable);
        }
    }

    /**
     * Builds "<prefix> - message" with the prefix from ConsoleLogger.formattedPrefix; a null
     * message becomes the text null through string concatenation.
     */
    private String pluginTag(String string) {
        return ConsoleLogger.formattedPrefix(PLUGIN_TAG) + " - " + string;
    }

    /**
     * Decides in three steps: a switch other than TRUE gives false; then a configured level and a
     * known Level give level.enabledAt(slLogLevel), ignoring logLevelValue; otherwise the wrapped
     * logger's flag is returned. Example: with enabled TRUE and slLogLevel null, isDebugEnabled
     * returns whatever the Gradle logger says.
     */
    private boolean isLogEnabled(boolean logLevelValue, Level level) {
        // The null check must come first, since unboxing a null Boolean would throw a
        // NullPointerException.
        if (enabled != null && enabled ) {
            if (slLogLevel != null && level != null) {
                return level.enabledAt(slLogLevel);
            }
            // Reached when no level was configured or the caller's level had no Level counterpart.
            return logLevelValue;
        }
        return false;
    }

}
