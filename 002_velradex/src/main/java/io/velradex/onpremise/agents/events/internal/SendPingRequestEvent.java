package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the events controller to send a ping now.
 */
public class SendPingRequestEvent implements AgentInternalEvent {
}
