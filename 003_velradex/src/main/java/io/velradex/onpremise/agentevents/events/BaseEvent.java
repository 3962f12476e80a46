/*
 * Common base for serialized agent events: each event records a type, its creation time in epoch
 * milliseconds, the creating thread's ID and a meta map that holds the counters snapshot. Jackson
 * reads the existing type property to pick TestStartEvent for testStart and TestEndEvent for
 * testEnd, and Lombok @Data supplies accessors, equals and hashCode.
 */
package io.velradex.onpremise.agentevents.events;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agentevents.events.testevents.TestEndEvent;
import io.velradex.onpremise.agentevents.events.testevents.TestStartEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * This class represents the base event class from which all other event inherit.
 * It defines a constructor, and the fields each event will have.
 */

@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type",
        defaultImpl = EventTypes.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = TestStartEvent.class, name = "testStart"),
        @JsonSubTypes.Type(value = TestEndEvent.class, name = "testEnd") })
public abstract class BaseEvent implements IComparable<BaseEvent, String> {
    private EventTypes type;
    private long timestamp;
    private Map<String, Object> meta;
    private Long threadId;

    // Leaves type and counters null, but meta still gets a counters key mapped to null and the
    // timestamp is taken now.
    public BaseEvent() {
        this(null, null);
    }

    public BaseEvent(long currentTimeMs) {
        this(null, null, currentTimeMs);
    }

    public BaseEvent(EventTypes type, CountersData countersData) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();
        // The ID is that of the thread running the constructor, so an event built on a different
        // thread from the one it describes carries the building thread's ID.
        this.threadId = Thread.currentThread().getId();
        this.meta = new HashMap<>();
        meta.put("counters", countersData);
    }

    public BaseEvent(EventTypes type, CountersData countersData, long currentTimeMs) {
        this.type = type;
        this.timestamp = currentTimeMs;
        this.threadId = Thread.currentThread().getId();
        this.meta = new HashMap<>();
        meta.put("counters", countersData);
    }

    @Override
    public abstract CompareResult<String> compare(BaseEvent other);
}
