package io.velradex.onpremise.agents.integrations.cucumber;

import lombok.Getter;
import io.velradex.onpremise.agents.testevents.TestResult;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Responsible for counting scenarios in per feature. It does two things:
 *      1. Decides when there are no more scenarios in the feature - all scenarios were executed.
 *      2. Calculates the feature's status - its result
 */
public class FeatureCounter {

    private final String uri;
    @Getter
    private final Optional<String> featureName;

    private final AtomicInteger executedScenarioTests = new AtomicInteger(0);
    private AtomicInteger allScenarioTests = new AtomicInteger(0);
    private Instant startTime;
    private Instant endTime;

    private final List<TestResult> testResults = new ArrayList<>();

    private FeatureStatus status = FeatureStatus.INIT;

    private final boolean sendOnFeatureEnd;

    /**
     * Constructor
     * @param uri - feature Uri address (either filesystem path or a classpath address)
     */
    public FeatureCounter(String uri, Optional<String> featureName) {
        this.uri = uri;
        this.featureName = featureName;
        this.sendOnFeatureEnd = false;
    }

    /**
     * Constructor
     * @param uri - feature Uri address (either filesystem path or a classpath address)
     * @param sendOnFeatureEnd - send the test result on feature end or per test
     */
    public FeatureCounter(String uri, Optional<String> featureName, boolean sendOnFeatureEnd) {
        this.uri = uri;
        this.featureName = featureName;
        this.sendOnFeatureEnd = sendOnFeatureEnd;
    }

    /**
     * Handles test result and returns true if all test in a feature have finished, false otherwise.
     * When the result is sent on feature end, this always returns false.
     *
     * Normally, we receive a test status per test using {@link FeatureCounter#addTestResult(TestResult)}.
     * In some cases, we may want to only receive a status per feature. For that, use {@link #incrementAndCheckIfMax(TestResult)}.
     * It will aggregate test results and only return true when all scenarios have completed, allowing to call
     * {@link #calculateTestResult()} to retrieve an aggregated test result as the final result of the feature.
     *
     * Tips:
     *  Do not use {@link #addTestResult(TestResult)} within the same feature as this method.
     *
     * Use-case Example:
     *  If we want to get a test result per feature. A feature has many scenarios, all of them either passed or skipped.
     *  However, if at least one of the scenarios had failed, then the test result of that feature will be failed.
     *
     *  @see TestResult
     *  @see #addTestResult(TestResult)
     */
    public synchronized boolean incrementAndCheckIfMax(TestResult newTestResult) {
        testResults.add(newTestResult);

        // In send-on-feature-end mode the count still advances but completion is never reported
        // here, so the caller ends the feature from its own feature-end event.
        if (sendOnFeatureEnd) {
            executedScenarioTests.incrementAndGet();
            return false;
        }

        // Returns true once executed reaches or passes the expected count; if no count was ever
        // set, the expected count is 0 and the first result already returns true.
        return executedScenarioTests.incrementAndGet() >= allScenarioTests.get();
    }

    public void incrementScenarioToExecute() {
        allScenarioTests.incrementAndGet();
    }

    /**
     * Handles feature test result and increases the amount of executed tests.
     *
     * This method can be used to calculate test result in one of two ways:
     *      Scenario Based: For every scenario within a feature, call this method to send test result per scenario.
     *      Feature Based: For all scenario within a feature, call this method and use {@link #calculateTestResult()}
     *                  when feature ends to get the aggregated status of the feature.
     *
     * Use-case Example:
     *  If we want to get a test result per feature. A feature has many scenarios, all of them either passed or skipped.
     *  However, if at least one of the scenarios had failed, then the test result of that feature will be failed.
     *
     * Tips:
     *  If we want to send the result per test, use {@link #addTestResult(TestResult)}
     *  If we want to send the result per feature, use {@link #incrementAndCheckIfMax(TestResult)} and don't forget to call {@link #calculateTestResult()}
     *  Do not mix the use of these methods otherwise the result might not be calculated correctly, specifically {@link #incrementAndCheckIfMax(TestResult)}
     */
    public void addTestResult(TestResult newTestResult){
        testResults.add(newTestResult);
        executedScenarioTests.incrementAndGet();
    }

    /**
     * Stores the count of all scenarios in a feature, unless a count was already set.
     *
     * When the counter of all tests becomes equal to the number of executed tests, the test are finished.
     * @param scenarioCount - number of all scenarios tests to run after the feature starts.
     */
    public void setAllScenarioTestsCount(int scenarioCount){
        // Only the first nonzero count is kept; a later call is ignored. Calling
        // incrementScenarioToExecute first also blocks this, since the counter is then no longer
        // 0.
        if (allScenarioTests.intValue() == 0) {
            // The field is replaced with a new AtomicInteger instead of being set, which is why
            // allScenarioTests is not final.
            allScenarioTests = new AtomicInteger(scenarioCount);
        }
    }

    /**
     * Calculates the feature's status from all its scenario's statuses.
     * Use this when the test is an aggregation of all the test statuses.
     * @see #incrementAndCheckIfMax(TestResult) or {@link #addTestResult(TestResult)}
     */
    public TestResult calculateTestResult() {
        if (testResults.stream().anyMatch(testResult -> testResult == TestResult.FAILED)){
            return TestResult.FAILED;
        }
        if (testResults.stream().anyMatch(testResult -> testResult == TestResult.PASSED)) {
            return TestResult.PASSED;
        }
        return TestResult.SKIPPED;
    }

    /**
     * The end time can be set only once and never to null; it also moves the status to TEST_ENDED,
     * so the feature is never seen as not started afterwards.
     */
    public void setEndTime(Instant endTime) {
        if (this.endTime != null){
            throw new RuntimeException("End time already set");
        }

        if (endTime == null){
            throw new RuntimeException("Cannot set end time to null");
        }

        this.endTime = endTime;
        status = FeatureStatus.TEST_ENDED;
    }

    /**
     * Requires both times; startTime is set only by startTest, so calling this before a start
     * throws a NullPointerException from Duration.between.
     */
    public long getDuration() {
        if (endTime == null) {
            throw new RuntimeException("Can't calculate duration because endTime is null");
        }
        return Duration.between(startTime, endTime).toMillis();
    }

    /**
     * Synchronized start of test. Tests can be started by either by getting a scenario in
     * handleScenarioStart or by filtering while handling an event such as handleScenarioEnd.
     * @return	true if the call started the test
     */
    synchronized public boolean startIfIsTestNotStarted() {
        if (status == FeatureStatus.INIT) {
            startTest(Instant.now());
            return true;
        } else {
            return false;
        }
    }


    /**
     * Synchronized check if a test has been started. Tests can be started by either by getting a scenario in
     * handleScenarioStart or by filtering while handling an event such as handleScenarioEnd.
     * @return	true if the test has left the initial state
     */
    synchronized public boolean isStarted() {
        return !(status == FeatureStatus.INIT);
    }


    Instant getEndTime() {
        return endTime;
    }

    /**
     * Package-private and unsynchronized; it sets the status without checking it, so it belongs
     * only behind startIfIsTestNotStarted or single-threaded use.
     */
    void startTest(Instant startTime){
        this.status = FeatureStatus.TEST_STARTED;
        this.startTime = startTime;
    }

    private enum FeatureStatus {
        INIT, TEST_STARTED, TEST_ENDED;
    }
}
