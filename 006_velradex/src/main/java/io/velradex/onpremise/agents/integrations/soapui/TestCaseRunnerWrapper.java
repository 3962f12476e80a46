package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.TestResult;

/**
 * Reflective view of a finished SoapUI TestCaseRunner: its status and the time it took.
 */
public class TestCaseRunnerWrapper extends AbstractObjectWrapper {

    private static final String TEST_CASE_RUNNER = "TestCaseRunner";
    private static final String GET_STATUS = "getStatus";
    private static final String GET_TIME_TAKEN = "getTimeTaken";

    public TestCaseRunnerWrapper(Object testCaseRunner) {
        super(testCaseRunner);
    }

    /**
     * FINISHED is a pass and CANCELED a skip; any other status (FAILED, or a run that did not end)
     * is a failure.
     */
    public TestResult getResult() {
        Object status = invokeObjectMethod(GET_STATUS, buildErrorMsg("status", TEST_CASE_RUNNER));
        // String.valueOf turns a null status into "null", which falls to FAILED instead of
        // throwing.
        switch (String.valueOf(status)) {
            case "FINISHED":
                return TestResult.PASSED;
            case "CANCELED":
                return TestResult.SKIPPED;
            default:
                return TestResult.FAILED;
        }
    }

    public long getDuration() {
        Long timeTaken = invokeObjectMethod(GET_TIME_TAKEN, 0L, buildErrorMsg("time taken", TEST_CASE_RUNNER));
        // A null is not unboxed; a missing time taken counts as a duration of 0.
        return timeTaken != null ? timeTaken : 0L;
    }
}
