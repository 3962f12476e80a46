/*
 * Holds console and level settings, where console output falls back to the sl.log.toConsole system
 * property until a value is set explicitly.
 */
package io.velradex.onpremise.agents.infra.logging;

import lombok.Getter;
import lombok.Setter;

public abstract class LogConfiguration {

    @Getter @Setter
    private Boolean appendToConsole = null;

    @Getter @Setter
    private Level logLevel = null;

    public boolean isAppendToConsole() {
        if (appendToConsole != null) {
            return appendToConsole;
        }

        // parseBoolean returns false when the property is absent or is anything other than "true",
        // ignoring case.
        return Boolean.parseBoolean(System.getProperty("sl.log.toConsole"));
    }

    @Override
    public String toString() {
        // Shows null while logLevel has not been set.
        return String.format("appendToConsole=%s, logLevel=%s", isAppendToConsole(), logLevel == null ? null : logLevel.getName());
    }
}
