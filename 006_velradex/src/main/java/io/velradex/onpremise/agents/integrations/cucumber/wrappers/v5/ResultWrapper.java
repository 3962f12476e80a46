/*
 * Maps a Cucumber plugin Result, held only as Object, to the agent's TestResult and to a duration
 * in milliseconds by calling its getStatus and getDuration getters by name. The duration object
 * goes to the nested DurationWrapper, which calls toMillis on it. The status is compared on its
 * constant name, so the enum type itself is never referenced.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.TestResult;

public class ResultWrapper extends AbstractObjectWrapper {
    private static final Logger LOG = LogFactory.getLogger(ResultWrapper.class);

    /**
     * Methods
     *
     * Result (io.cucumber.plugin.event)
     *        - Status getStatus();
     *        - Duration getDuration();
     */
    private static final String GET_STATUS = "getStatus";
    private static final String GET_DURATION = "getDuration";

    /**
     *
     * Enum Status
     * PASSED,
     * SKIPPED,
     * PENDING,
     * UNDEFINED,
     * AMBIGUOUS,
     * FAILED,
     * UNUSED;
     */
    private static final String PASSED = "PASSED";
    private static final String SKIPPED = "SKIPPED";
    private static final String PENDING = "PENDING";
    private static final String UNDEFINED = "UNDEFINED";
    private static final String AMBIGUOUS = "AMBIGUOUS";
    private static final String FAILED = "FAILED";
    private static final String UNUSED = "UNUSED";

    public ResultWrapper(Object wrappedObject) {
        super(wrappedObject);
    }

    public TestResult getTestResult() {
        Enum<?> resultStatus = getResultStatus();
        LOG.info("result status:{}", resultStatus);

        // PASSED and SKIPPED keep their meaning; PENDING, UNDEFINED, UNUSED, AMBIGUOUS, FAILED and
        // any name not listed all become FAILED. A null status is logged as null, then makes
        // name() throw, which the finished event wrapper turns into FAILED.
        switch (resultStatus.name()) {
        case PASSED:
            return TestResult.PASSED;
        case SKIPPED:
            return TestResult.SKIPPED;
        case PENDING:
        case UNDEFINED:
        case UNUSED:
        case AMBIGUOUS:
        case FAILED:
        default:
            return TestResult.FAILED;
        }
    }

    public Long getTestDuration() {
        // The duration object from the getter is wrapped and converted, so a duration of 2.75
        // seconds comes back as 2750 milliseconds.
        return new DurationWrapper(getDuration()).getMillis();
    }

    protected Object getDuration() {
        return invokeObjectMethod(GET_DURATION, buildErrorMsg("duration", "Result"));
    }

    /**
     * Enum Status PASSED, SKIPPED, PENDING, UNDEFINED, AMBIGUOUS, FAILED, UNUSED;
     */
    private Enum<?> getResultStatus() {
        return (Enum<?>) invokeObjectMethod(GET_STATUS, buildErrorMsg("status", "Result"));
    }

    public static class DurationWrapper extends AbstractObjectWrapper {

        /**
         * Methods
         * 
         * Duration
         *   - long toMillis()
         */
        private static final String TO_MILLIS = "toMillis";

        public DurationWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        /**
         * 
         * @return duration in millis
         */
        public long getMillis() {
            // The cast unboxes the result of toMillis, which must be a Long.
            return (long) invokeObjectMethod(TO_MILLIS, buildErrorMsg("toMillis", "Duration"));
        }
    }
}
