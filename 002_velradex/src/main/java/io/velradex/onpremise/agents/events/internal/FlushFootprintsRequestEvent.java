package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the footprints controllers to flush their buffers now.
 */
public class FlushFootprintsRequestEvent implements AgentInternalEvent {
}
