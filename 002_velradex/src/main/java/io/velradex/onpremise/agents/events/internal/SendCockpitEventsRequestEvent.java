package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the events controller to send the buffered agent events now.
 */
public class SendCockpitEventsRequestEvent implements AgentInternalEvent {
}
