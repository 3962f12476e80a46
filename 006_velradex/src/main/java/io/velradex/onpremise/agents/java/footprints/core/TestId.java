/*
 * Holds a test name paired with an execution id, and converts between that pair and the single
 * string "executionId/testName".
 */
package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Value;

import java.util.Optional;

@Value
public class TestId {

    private final String testName;
    private final String executionId;

    public TestId(String testName, String executionId) {
        this.testName = testName;
        this.executionId = executionId;
    }

    public TestId(Optional<String> testName, Optional<String> executionId) {
        this(testName.orElse(null), executionId.orElse(null));
    }

    public boolean isEmpty() {
        return (testName == null) && (executionId == null);
    }

    /**
     * A null or empty executionId yields "" and the test name is dropped, while a null testName
     * yields, for example, "e1/".
     */
    public static String combineExecutionIdAndTestName(String executionId, String testName) {
        if (executionId == null || executionId.isEmpty())
            return "";

        final char separator = '/';
        if (testName == null) {
            testName = "";
        }

        return executionId + separator + testName;
    }

    /**
     * Splits at the first slash, so "e1/a/b" gives execution "e1" and test "a/b". "e1" gives an
     * empty test name, "/x" gives empty execution and test, and "/" gives a null execution.
     */
    public static TestId parseToTestId(String testId) {
        testId = (testId == null ? "" : testId);
        String executionId = null;
        String[] arr = testId.split("/");
        if (arr.length > 0)
            executionId = arr[0];

        String testName = (testId.indexOf('/') == -1 || executionId == null ? "" : testId.substring(executionId.length() + 1));
        if (executionId == null || executionId.equals("")) {
            //when there is no executionId, testName should be empty
            testName = "";
        }
        return new TestId(testName, executionId);
    }
}
