/*
 * Reports a finished test with the type "testEnd", its result, its duration and the tests it ran
 * as a dependency of. BaseEvent adds the thread id, the timestamp and the counters.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agents.testevents.TestName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString(callSuper = true)
public class TestEndEvent extends BaseEvent {

    public static final String TYPE = "testEnd";

    private String result;
    private long duration;
    /**
     * Tests this one ran as a dependency of (TestNG), empty otherwise.
     */
    private List<TestName> dependencyOf;

    /**
     * BaseEvent stores the counters object in meta as it is passed, so a caller that wants a fixed
     * snapshot hands in a clone.
     */
    public TestEndEvent(CountersData counters, String executionId, String testName, String result, long duration,
                        List<TestName> dependencyOf, long timestamp) {
        super(TYPE, counters, executionId, testName, timestamp);
        this.result = result;
        this.duration = duration;
        this.dependencyOf = dependencyOf;
    }
}
