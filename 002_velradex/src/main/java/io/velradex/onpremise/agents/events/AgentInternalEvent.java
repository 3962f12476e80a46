package io.velradex.onpremise.agents.events;

/**
 * Marker of the events agent components send each other through the AgentInternalEventsNotifier.
 */
public interface AgentInternalEvent {
}
