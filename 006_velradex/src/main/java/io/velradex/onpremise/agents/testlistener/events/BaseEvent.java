package io.velradex.onpremise.agents.testlistener.events;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * A test event as sent to the test events service: its type, the execution and test it belongs
 * to, when and on which thread it happened, and the counters at that moment (in meta).
 */
@Data
public abstract class BaseEvent {

    public static final String COUNTERS = "counters";

    private String type;
    private String executionId;
    private String testName;
    private long timestamp;
    private long threadId;
    private Map<String, Object> meta = new HashMap<>();

    protected BaseEvent(String type, CountersData counters, String executionId, String testName, long timestamp) {
        this.type = type;
        this.executionId = executionId;
        this.testName = testName;
        this.timestamp = timestamp;
        // This is the id of the thread that builds the event, so the event must be created on the
        // test's own thread.
        this.threadId = Thread.currentThread().getId();
        // The given counters object is stored as is. Pass a clone so that later increments do not
        // show up in this event.
        this.meta.put(COUNTERS, counters);
    }
}
