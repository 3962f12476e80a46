/*
 * Converts between a single test id string and its execution id and test name, which are joined at
 * the first slash.
 */
package io.velradex.onpremise.agents.testlistener.utils;

public final class TestStateHelper {
    private TestStateHelper() {}

    /**
     * A null or empty execution id gives an empty string whatever the name. A null name gives, for
     * example, run42/.
     */
    public static String combineExecutionIdAndTestName(String executionId, String testName) {
        if (executionId == null || executionId.equals("")) {
            return "";
        }
        if (testName == null) {
            testName = "";
        }
        return executionId + '/' + testName;
    }

    /**
     * Everything after the first slash is the test name, so run42/suite/testA splits into run42
     * and suite/testA. With no slash, or with an empty execution id, the name is empty.
     */
    public static TestExecutionData splitTestIdToExecutionAndTestName(String testId) {
        if (testId == null) {
            testId = "";
        }
        String executionId = null;
        String[] parts = testId.split("/");
        
        if (parts.length > 0) {
            executionId = parts[0];
        }
        
        String testName = (testId.indexOf('/') == -1) ? "" : testId.substring(executionId.length() + 1);
        
        if (executionId == null || executionId.equals("")) {
            testName = "";
        }

        TestExecutionData stateTrackerData = new TestExecutionData();
        stateTrackerData.setExecutionId(executionId);
        stateTrackerData.setTestName(testName);
        
        return stateTrackerData;
    }

}
