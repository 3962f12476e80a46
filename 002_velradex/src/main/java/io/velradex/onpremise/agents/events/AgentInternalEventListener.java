package io.velradex.onpremise.agents.events;

/**
 * Receives each event of the class it was registered for.
 */
@FunctionalInterface
public interface AgentInternalEventListener<T extends AgentInternalEvent> {
    /**
     * The event arrives typed as T, the class it was registered for, so no cast is needed.
     */
    void handleEvent(T event);
}
