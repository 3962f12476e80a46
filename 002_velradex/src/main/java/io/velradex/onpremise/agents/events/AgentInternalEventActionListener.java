package io.velradex.onpremise.agents.events;

/**
 * Runs an action whenever an event of the class it was registered for occurs; the event itself is
 * not passed.
 */
@FunctionalInterface
public interface AgentInternalEventActionListener {
    /**
     * Suits events that carry no fields, such as the request events.
     */
    void handleEvent();
}
