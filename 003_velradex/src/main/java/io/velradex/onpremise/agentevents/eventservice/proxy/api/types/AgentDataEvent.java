/*
 * Base for events that carry one payload of type T next to the type and timestamp kept by
 * AgentEvent.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Getter;
import lombok.Setter;

public abstract class AgentDataEvent<T> extends AgentEvent {
    @Getter
    @Setter
    T data;

    protected AgentDataEvent(IAgentEventType type, T data) {
        // Without an explicit time the event is stamped with the current wall-clock milliseconds.
        super(type, System.currentTimeMillis());
        this.data = data;
    }

    protected AgentDataEvent(IAgentEventType type, T data, long currentTimeMs) {
        super(type, currentTimeMs);
        this.data = data;
    }

    @Override
    public String toString() {
        // Extends the parent's attribute text with the payload, for example "(event type=...,
        // utcTimestamp_ms=5, data=x)".
        return String.format("(%s, data=%s)", toStringAttrs(), data);
    }
}
