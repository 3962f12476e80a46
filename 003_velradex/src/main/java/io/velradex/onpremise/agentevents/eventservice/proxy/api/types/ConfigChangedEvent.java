package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * Reports the agent configuration after a (remote) change; the no-arg constructor exists for
 * createByType and leaves data null.
 */
public class ConfigChangedEvent extends AgentDataEvent<AgentConfigChanged> {

    public ConfigChangedEvent() {
        // Delegates, so the AGENT_CONFIG_CHANGED code is set even with null data.
        this(null);
    }

    public ConfigChangedEvent(AgentConfigChanged data) {
        super(AgentEventCode.AGENT_CONFIG_CHANGED, data);
    }

    /**
     * Sets the event time explicitly. The one-argument form leaves it to the superclass.
     */
    public ConfigChangedEvent(AgentConfigChanged data, long currentTimeMs) {
        super(AgentEventCode.AGENT_CONFIG_CHANGED, data, currentTimeMs);
    }
}
