/*
 * Implements every ILogger method with an empty body, so a caller can hold a logger reference that
 * is not null and log without checks. The private constructor leaves the shared INSTANCE as the
 * only object. It has no state, so any thread can share it.
 */
package io.velradex.onpremise.agents.commons.logging;

/**
 * Logger that drops everything: used when logging is disabled or a logger cannot be created.
 */
public class NullLogger implements ILogger {
    public static final NullLogger INSTANCE = new NullLogger();

    private NullLogger() {
    }

    @Override public void trace(String message) { }
    @Override public void trace(String message, Object arg) { }
    @Override public void trace(String message, Object... arg) { }
    @Override public void debug(String message) { }
    @Override public void debug(String message, Object arg) { }
    @Override public void debug(String message, Object... arg) { }
    @Override public void info(String message) { }
    @Override public void info(String message, Object arg) { }
    @Override public void info(String message, Object... arg) { }
    @Override public void warning(String message) { }
    @Override public void warning(String message, Object arg) { }
    @Override public void warning(String message, Object... arg) { }
    @Override public void error(String message) { }
    @Override public void error(String message, Object arg) { }
    @Override public void error(String message, Object... arg) { }
    @Override public void error(String message, Throwable throwable) { }
    /**
     * There is nothing to release, so the instance stays usable after dispose.
     */
    @Override public void dispose() { }
}
