/*
 * Models the start of a test: each constructor passes the testStart type, plus counters and a time
 * in milliseconds where given, to TestEvent, then fills the remaining fields through setters.
 * compare checks another event against this one, and a type mismatch alone ends the check.
 * Otherwise it compares execution id, test name and timestamp and adds a difference for each
 * mismatch. External id, framework, test type and variant are never compared, though toString
 * prints them all.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.CompareResult;
import io.velradex.onpremise.agentevents.events.Difference;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * This event describes the start of a test.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)

public class TestStartEvent extends TestEvent {

  private TestFramework testFramework;   // name of the test framework used in this test.
  private String externalId;             //  testRun unique id
  private String testType;               //  test type

  public TestStartEvent() {
    super(EventTypes.testStart);
  }

  public TestStartEvent(long currentTimeMs) {
    super(EventTypes.testStart, currentTimeMs);
  }

  /**
   * This form leaves externalId and testType null and takes the timestamp from the TestEvent
   * constructor that has no time argument.
   */
  public TestStartEvent(CountersData countersData, String executionId,
                        String testName, TestFramework testFramework) {
    super(EventTypes.testStart, countersData);
    setExecutionId(executionId);
    setTestName(testName);
    setTestFramework(testFramework);

  }

  public TestStartEvent(CountersData countersData, String executionId,
                        String testName, String externalId, TestFramework testFramework,
                        String testType, long currentTimeMs) {

    super(EventTypes.testStart, countersData, currentTimeMs);
    setExecutionId(executionId);
    setTestName(testName);
    setExternalId(externalId);
    setTestFramework(testFramework);
    setTestType(testType);
  }

  public TestStartEvent(CountersData countersData, String executionId,
                        String testName, String externalId, TestFramework testFramework,
                        String testType, long currentTimeMs, TestVariant testVariant) {

    // Delegating to the seven-argument constructor keeps field setup in one place, so only the
    // variant is set here.
    this(countersData, executionId,  testName, externalId,
      testFramework, testType, currentTimeMs);
    setTestVariant(testVariant);
  }

  @Override
  public CompareResult<String> compare(BaseEvent eventToCompare) {

    CompareResult<String> compareResult = new CompareResult<>();

    // check type
    if (getType() != eventToCompare.getType()) {
      // The type difference is the only one reported on a mismatch, and returning here means the
      // cast below runs only for events whose types match.
      Difference<String> difference = Difference.create("Type",
          getType().toString(), eventToCompare.getType().toString());
      compareResult.addDifference(difference);
      return compareResult;
    }

    // make sure that we have same exec ID
    TestStartEvent other = (TestStartEvent) eventToCompare;

    // equals is called on this event's id, so a null id here throws, while a null id in the other
    // event is just reported as a difference.
    if (!getExecutionId().equals(other.getExecutionId())) {
      Difference<String> difference = Difference.create("ExecutionId",
          getExecutionId(), other.getExecutionId());
      compareResult.addDifference(difference);
    }

    if (!getTestName().equals(other.getTestName())) {
      Difference<String> difference = Difference.create("TestName",
          getTestName(), other.getTestName());
      compareResult.addDifference(difference);
    }

    // compare time stamp
    long thisTimestamp = getTimestamp();
    long eventToCompareTimestamp = (other.getTimestamp());

    // Timestamps must match exactly: 1000 against 1001 adds a Timestamp difference holding "1000"
    // and "1001".
    if (thisTimestamp != eventToCompareTimestamp) {
      Difference<String> difference = Difference.create("Timestamp",
          Long.toString(thisTimestamp), Long.toString(eventToCompareTimestamp));
      compareResult.addDifference(difference);
    }

    // An empty result means the two events match on type, execution id, test name and timestamp.
    return compareResult;
  }

  @Override
  public String toString() {
    return "TestStartEvent {" +
            "type='" + getType() + '\'' +
            ", executionId='" + getExecutionId() + '\'' +
            ", testName='" + getTestName() + '\'' +
            ", externalId='" + getExternalId() + '\'' +
            ", framework=" + testFramework +
            ", testType='" + getTestType() + '\'' +
            ", testVariant='" + getTestVariant() + '\'' +
            ", timestamp=" + getTimestamp() +
            '}';
  }
}
