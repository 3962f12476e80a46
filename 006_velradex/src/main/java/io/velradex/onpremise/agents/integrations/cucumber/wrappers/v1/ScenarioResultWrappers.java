/*
 * Derives a reportable result and duration from a Cucumber v1 scenario. RuntimeWrapper reads its
 * scenarioResult field and hands it to ScenarioImplWrapper. ScenarioImplWrapper maps the string
 * from getStatus to a TestResult, and it totals the durations of the objects in its stepResults
 * field, each read through ResultWrapper. Every getter rebuilds these wrappers and reads the
 * fields again.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.TestResult;

import java.util.List;

public class ScenarioResultWrappers
{

    public static class RuntimeWrapper extends AbstractObjectWrapper
    {
        private static final String SCENARIO_RESULT = "scenarioResult";

        public RuntimeWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        public TestResult getTestResult()
        {
            // The result and the duration are read through separate wrapper instances, each
            // reading scenarioResult again.
            return new ScenarioImplWrapper(getScenarioResult()).getTestResult();
        }

        public long getTestDuration()
        {
            return new ScenarioImplWrapper(getScenarioResult()).getDuration();
        }

        protected Object getScenarioResult()
        {
            return getObjectField(SCENARIO_RESULT);
        }
    }


    public static class ScenarioImplWrapper extends AbstractObjectWrapper
    {
        private static final String GET_STATUS = "getStatus";
        private static final String STEP_RESULTS = "stepResults";

        private static final String PASSED = "passed";
        private static final String SKIPPED = "skipped";
        private static final String PENDING = "pending";
        private static final String UNDEFINED = "undefined";
        private static final String FAILED = "failed";

        public ScenarioImplWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        /**
         * The total is the sum of step durations in the units getDuration reports: steps of 5 and
         * 7 give 12. A null step list gives 0, and a step with a null duration adds 0.
         */
        public long getDuration()
        {
            List<?> stepResults = getStepResults();

            long duration = 0;
            if (stepResults != null)
            {
                for (Object stepRes : stepResults)
                {
                    duration += new ResultWrapper(stepRes).getDuration();
                }
            }
            return duration;
        }

        public TestResult getTestResult()
        {
            String status = getStatus();

            // Matching is exact and case-sensitive. Only "passed" and "skipped" avoid FAILED, so
            // "Passed" maps to FAILED. A null status makes the String switch throw
            // NullPointerException.
            switch (status){
                case PASSED: return TestResult.PASSED;
                case SKIPPED: return TestResult.SKIPPED;
                // Pending, failed and undefined statuses, and any status not listed, all count as
                // FAILED.
                case PENDING:
                case FAILED:
                case UNDEFINED: return TestResult.FAILED;
                default: return TestResult.FAILED;
            }
        }

        protected String getStatus()
        {
            return (String) invokeObjectMethod(GET_STATUS, buildErrorMsg("status", "ScenarioImplWrapper"));
        }

        protected List<?> getStepResults()
        {
            return (List<?>) getObjectField(STEP_RESULTS);
        }
    }

    public static class ResultWrapper extends AbstractObjectWrapper
    {
        private static final String GET_DURATION = "getDuration";

        public ResultWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        /**
         * A null from the reflective call becomes 0L, so the sum in getDuration never unboxes a
         * null.
         */
        public Long getDuration()
        {
            Long duration = (Long) invokeObjectMethod(GET_DURATION, buildErrorMsg("duration", "ResultWrapper"));
            if (duration == null)
            {
                duration = 0L;
            }
            return duration;
        }
    }
}
