package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.onpremise.agents.testevents.TestResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Result of each started JUnit 4 test, from its start until its end; a test that fails while no
 * start was seen for it is a failure of its class (e.g. in @BeforeClass).
 */
class TestRunInfo {

    private final Map<String, TestResult> runningTests = new ConcurrentHashMap<>();

    void testStarted(String testName) {
        // Every started test begins as PASSED, and only a later setTestResult changes that.
        runningTests.put(testName, TestResult.PASSED);
    }

    boolean isStarted(String testName) {
        return runningTests.containsKey(testName);
    }

    void setTestResult(String testName, TestResult testResult) {
        // replace, not put: a result for a test whose start was not seen is dropped and never
        // enters the map.
        runningTests.replace(testName, testResult);
    }

    /**
     * Forgets the test and returns its result: PASSED unless a failure was set (also when the start
     * was not seen).
     */
    TestResult testFinished(String testName) {
        TestResult testResult = runningTests.remove(testName);
        return testResult != null ? testResult : TestResult.PASSED;
    }
}
