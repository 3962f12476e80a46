/*
 * Base for per-test events. It adds the execution id, the test name and the variant to BaseEvent.
 * Its constructors only pass the type, the optional counters and an optional timestamp up to
 * BaseEvent.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * An event about one test of one execution.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public abstract class TestEvent extends BaseEvent {
    private String executionId;
    private String testName;
    private TestVariant testVariant;

    protected TestEvent(EventTypes type) {
        // Passes null counters. The overloads without currentTimeMs leave the timestamp to
        // BaseEvent.
        super(type, null);
    }

    protected TestEvent(EventTypes type, long currentTimeMs) {
        super(type, null, currentTimeMs);
    }

    protected TestEvent(EventTypes type, CountersData countersData) {
        super(type, countersData);
    }

    protected TestEvent(EventTypes type, CountersData countersData, long currentTimeMs) {
        super(type, countersData, currentTimeMs);
    }
}
