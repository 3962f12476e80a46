package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;

import java.util.List;

/**
 * Folds many events of one kind into fewer events before a batch is sent.
 */
public interface AgentEventAggregator<T extends AgentEvent, R extends AgentEvent> {

    Class<T> getAgentEventClass();

    /**
     * Returns true when the event was taken for aggregation, false when it is not this
     * aggregator's kind.
     */
    boolean addEvent(T agentEvent);

    /**
     * Returns the aggregated events for everything taken since the last call, and forgets it.
     */
    List<R> aggregate();

    /**
     * Stamps the aggregated event with the time of the newest source event; the list is sorted by
     * time, oldest first.
     */
    static <T extends AgentEvent, R extends AgentEvent> void updateAggregatedAgentEventTimestamp(List<T> sortedAgentEvents, R aggregatedAgentEvent) {
        // With no source events, the aggregated event keeps the timestamp it already had.
        if (!sortedAgentEvents.isEmpty()) {
            // The last element is the newest only because the list is sorted oldest first.
            // Unsorted input gives the wrong stamp.
            aggregatedAgentEvent.setUtcTimestamp_ms(sortedAgentEvents.get(sortedAgentEvents.size() - 1).getUtcTimestamp_ms());
        }
    }
}
