/*
 * Reports a started test with the type "testStart", the test method name, its framework and its
 * test type. BaseEvent adds the thread id, the timestamp and the counters.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agents.testevents.TestFramework;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class TestStartEvent extends BaseEvent {

    public static final String TYPE = "testStart";

    private String testMethodName;
    private TestFramework testFramework;
    private String testType;

    public TestStartEvent(CountersData counters, String executionId, String testName, String testMethodName,
                          TestFramework testFramework, String testType, long timestamp) {
        // BaseEvent takes the thread id inside its constructor, so the event records the thread
        // that builds it.
        super(TYPE, counters, executionId, testName, timestamp);
        this.testMethodName = testMethodName;
        this.testFramework = testFramework;
        this.testType = testType;
    }
}
