package io.velradex.onpremise.agents.ftv.env;

/**
 * The agent settings are incomplete or invalid; the agent stays disabled.
 */
public class AgentEnvironmentSettingsException extends RuntimeException {

    /**
     * Unchecked, so it can leave settings resolution without being declared.
     */
    public AgentEnvironmentSettingsException(String message) {
        super(message);
    }
}
