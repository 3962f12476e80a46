package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The LogManager serves two tasks:
 * <ul>
 * <li>It helps to manage different execution context of agents by associating the
 * correct agent instance by the current log for the correct log printing</li>
 * <li>it defines the current log level.</li>
 * </ul>
 */
public interface LogManager {

    /**
     * Binds the calling thread to its agent context so that its log lines go to the right agent.
     */
    void setThreadContext();

    Logger getFrameworkLogger(Class<?> clazz);

    Logger getFrameworkLogger(String name);

    /**
     * Threshold against which isLogEnabled checks a level.
     */
    Level getConfiguredLogLevel();

    void httpLogsDebugOn(String helperName);

    void httpLogsDebugOff(String helperName);
}
