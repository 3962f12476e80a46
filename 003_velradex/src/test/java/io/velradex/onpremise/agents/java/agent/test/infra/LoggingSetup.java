package io.velradex.onpremise.agents.java.agent.test.infra;

import lombok.experimental.UtilityClass;

/**
 * Turns the agent's logs on (debug level, to the console) for a test class and off after it.
 */
@UtilityClass
public class LoggingSetup {

    public static void logsOn() {
        System.setProperty("sl.log.level", "debug");
        System.setProperty("sl.log.toConsole", "true");
    }

    /**
     * Clears the properties rather than restoring earlier values, so any settings made before
     * logsOn are lost.
     */
    public static void logsOff() {
        System.clearProperty("sl.log.level");
        System.clearProperty("sl.log.toConsole");
    }
}
