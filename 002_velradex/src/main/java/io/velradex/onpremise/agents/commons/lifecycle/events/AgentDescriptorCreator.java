package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;

/**
 * Describes the running agent (type, version, app, build session...) for the agent events.
 */
public interface AgentDescriptorCreator {
    /**
     * initEventController calls this every time it builds a controller, so it may be called more
     * than once.
     */
    AgentDescriptor create();
}
