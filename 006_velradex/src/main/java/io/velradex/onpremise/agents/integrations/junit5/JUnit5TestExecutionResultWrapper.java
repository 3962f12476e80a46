/*
 * Reads the status enum of a JUnit Platform TestExecutionResult through reflection and maps it to
 * the agent's TestResult. SUCCESSFUL gives PASSED, FAILED or ABORTED give FAILED, and any other
 * status gives SKIPPED.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.testevents.TestResult;

public class JUnit5TestExecutionResultWrapper {

    private Object description;

    public JUnit5TestExecutionResultWrapper(Object description) {
        this.description = description;
    }

    public Enum<?> getStatus(){
        final Enum<?> defaultVal = null;
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getStatus", defaultVal, "Failed to get status. Returning '" + defaultVal + "'.");
    }

    public boolean isSuccessful(){
        Enum<?> status = getStatus();
        // Statuses are matched by the constant's name string, not by enum identity.
        return "SUCCESSFUL".equals(status.name());
    }

    public boolean isFailed(){
        Enum<?> status = getStatus();
        return "FAILED".equals(status.name()) || "ABORTED".equals(status.name());
    }

    public TestResult asTestResult(){
        // SKIPPED stays when neither the success nor the failure check matches.
        TestResult testResult = TestResult.SKIPPED;
        if (isSuccessful()){
            testResult = TestResult.PASSED;
        }
        else if (isFailed()){
            testResult = TestResult.FAILED;
        }

        return testResult;
    }
}
