package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The log manager in force until an agent binds its own: no framework loggers (plain SLF4J is
 * used) and the level taken from the sl.log.level system property.
 */
public class DefaultLogManager implements LogManager {

    @Override
    public void setThreadContext() {
    }

    @Override
    public Logger getFrameworkLogger(Class<?> clazz) {
        // Null, since this manager has no framework loggers. Callers must handle null.
        return null;
    }

    @Override
    public Logger getFrameworkLogger(String name) {
        return null;
    }

    /**
     * Read on every call: a missing or empty property gives OFF, an unknown name INFO.
     */
    @Override
    public Level getConfiguredLogLevel() {
        String value = System.getProperty("sl.log.level");
        if (value == null || value.trim().isEmpty()) {
            return Level.OFF;
        }
        // Level.get trims and ignores case, so " debug " gives DEBUG.
        Level level = Level.get(value);
        return level != null ? level : Level.INFO;
    }

    /**
     * HTTP debug logging cannot be switched under this manager; both calls do nothing.
     */
    @Override
    public void httpLogsDebugOn(String helperName) {
    }

    @Override
    public void httpLogsDebugOff(String helperName) {
    }
}
