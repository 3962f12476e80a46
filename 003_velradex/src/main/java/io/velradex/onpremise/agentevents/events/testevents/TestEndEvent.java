/*
 * Models a test-end event and its field-by-field comparison with another event. Construction
 * passes the testEnd type, the optional counters and a timestamp up through TestEvent to
 * BaseEvent, then fills in the test fields. compare checks the event type first and stops at a
 * mismatch. Otherwise it casts the other event and reports each differing field, as strings,
 * through addIfDifferent.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agents.testevents.TestName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * This event describes the end of a test: its result, its duration in milliseconds and the tests
 * it depended on.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class TestEndEvent extends TestEvent {

    private String result;
    private long duration;
    private List<TestName> dependencyOf;

    /**
     * Leaves every field at its default value; the fields are then filled in through the setters.
     */
    public TestEndEvent() {
        super(EventTypes.testEnd);
    }

    public TestEndEvent(CountersData countersData, String executionId, String testName, String result, long duration,
                        List<TestName> dependencyOf, long currentTimeMs) {
        // countersData and currentTimeMs go to BaseEvent unchanged; this constructor does not
        // increment the counters itself.
        super(EventTypes.testEnd, countersData, currentTimeMs);
        setExecutionId(executionId);
        setTestName(testName);
        setResult(result);
        setDuration(duration);
        setDependencyOf(dependencyOf);
    }

    /**
     * Like TestStartEvent.compare, and also compares result and duration.
     */
    @Override
    public CompareResult<String> compare(BaseEvent eventToCompare) {
        CompareResult<String> compareResult = new CompareResult<>();
        // Guards the cast below: an event of another type yields exactly one "Type" difference and
        // no field comparison.
        if (getType() != eventToCompare.getType()) {
            compareResult.addDifference(Difference.create("Type", String.valueOf(getType()), String.valueOf(eventToCompare.getType())));
            return compareResult;
        }
        TestEndEvent other = (TestEndEvent) eventToCompare;
        addIfDifferent(compareResult, "ExecutionId", getExecutionId(), other.getExecutionId());
        addIfDifferent(compareResult, "TestName", getTestName(), other.getTestName());
        addIfDifferent(compareResult, "Result", getResult(), other.getResult());
        // Numbers are compared as their string forms. For example, durations 1500 and 1499 give a
        // "Duration" difference with the values "1500" and "1499", while 1500 and 1500 add
        // nothing.
        addIfDifferent(compareResult, "Duration", Long.toString(getDuration()), Long.toString(other.getDuration()));
        addIfDifferent(compareResult, "Timestamp", Long.toString(getTimestamp()), Long.toString(other.getTimestamp()));
        return compareResult;
    }

    private static void addIfDifferent(CompareResult<String> compareResult, String field, String value, String otherValue) {
        // Null-safe equality: two nulls count as equal, and a null against any value counts as a
        // difference.
        if (value == null ? otherValue != null : !value.equals(otherValue)) {
            compareResult.addDifference(Difference.create(field, value, otherValue));
        }
    }

    @Override
    public String toString() {
        // Only the type, execution id, test name, result, duration and timestamp appear in the
        // text.
        return "TestEndEvent {" +
                "type='" + getType() + '\'' +
                ", executionId='" + getExecutionId() + '\'' +
                ", testName='" + getTestName() + '\'' +
                ", result='" + result + '\'' +
                ", duration=" + duration +
                ", timestamp=" + getTimestamp() +
                '}';
    }
}
