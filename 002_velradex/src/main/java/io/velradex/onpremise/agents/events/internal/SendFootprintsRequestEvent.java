package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the footprints submission to send what it holds now.
 */
public class SendFootprintsRequestEvent implements AgentInternalEvent {
}
