/*
 * Tracks which test is running so that footprints can be attributed to it. A test name is combined
 * with the current execution's id to form a test id. Each real change of that id is stored, copied
 * into an inheritable thread-local, and pushed to every registered listener. initTestsExecution
 * sets the execution and starts the reserved init test. The next test switch after that marks the
 * init test done, a flag that listeners can check.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public class TestIdTracker {
    public static final String INIT_TEST_IDENTIFIER = "__init";
    public static final String ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER = "00000000-0000-0000-0000-000000000000/__init";

    private static Logger LOG = LogFactory.getLogger(TestIdTracker.class);

    /**
     * Threads created after a change inherit the id their parent set, and getCurrentTestId prefers
     * this value over the shared field.
     */
    private ThreadLocal<String> currentTestIdThreadLocal = new InheritableThreadLocal<>();
    private String currentTestId = null;
    private String currentTestName;
    private ExecutionDescriptor execution;
    private boolean initTestDone;
    @Getter
    private List<TestIdListener> testIdListeners = new ArrayList<>();


    public TestIdTracker() {
        this(false);
    }

    /**
     * @param anonymousExecution when true, the current test id starts as the anonymous init test id
     */
    public TestIdTracker(boolean anonymousExecution) {
        if (anonymousExecution) {
            currentTestId = ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER;
        }
    }

    public void initTestsExecution(ExecutionDescriptor execution) {
        this.execution = execution;

        String testName = INIT_TEST_IDENTIFIER;
        setCurrentTest(testName);

        LOG.info("Done initTestsExecution - currentTest:{}, execution:{}", currentTestName, execution);
    }

    public synchronized void resetExecution() {
        this.execution = null;
    }

    public synchronized ExecutionDescriptor getExecution() {
        return execution;
    }

    public synchronized String getExecutionId() {
        if (execution != null) {
            return execution.getExecutionId();
        }
        return null;
    }

    public synchronized boolean isExecutionDefined() {
        return execution != null;
    }

    public synchronized void setCurrentTest(String testName) {
        // This check runs before the switch, so leaving the init test marks the init phase done
        // even when the new id equals the current one.
        if (isInitTest(currentTestName)) {
            setInitTestDone();
        }


        if (handleTestIdChange(buildTestId(testName))) {
            currentTestName = testName;
            LOG.info("Updated currentTestName:'{}'", currentTestName);
        }
    }

    public synchronized void setCurrentTestId(String newId) {
        if (handleTestIdChange(newId)) {
            TestId testId = TestId.parseToTestId(newId);
            currentTestName = testId.getTestName();
        }
    }

    private boolean handleTestIdChange(String newId) {
        String currentId = currentTestId;
        // Null to a value, or any differing value, counts as a change, and so does a value to
        // null; null to null does not. For example, current id A and new id B stores B and calls
        // each listener with (A, B).
        if ((currentId == null && newId != null) || (currentId != null && !currentId.equals(newId))) {
            String oldId = currentId;

            currentTestId = newId;
            currentTestIdThreadLocal.set(newId);

            // Listeners run synchronously while the caller holds this object's lock. An exception
            // from one stops the loop and propagates, leaving currentTestId changed but
            // currentTestName not.
            for (TestIdListener listener: testIdListeners) {
                if (listener != null) {
                    listener.testIdChanged(oldId, newId);
                }
            }

            return true;
        }
        if (currentId != null && currentId.equals(newId)) {
            LOG.info("The same test id: '{}'", newId);
        }
        return false;
    }
    
    public synchronized String getCurrentTestId() {
        return currentTestIdThreadLocal.get() != null ? currentTestIdThreadLocal.get(): currentTestId;
    }

    public synchronized String getCurrentTestName() {
        return currentTestName;
    }

    /**
     * This read is not synchronized. It is true whenever the shared id differs from the anonymous
     * identifier, including before any id is set.
     */
    public boolean isColoredExecution() {
        return !ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER.equals(currentTestId);
    }

    public boolean isInitTest(String testId) {
        return INIT_TEST_IDENTIFIER.equals(testId);
    }

    private void setInitTestDone() {
        this.initTestDone = true;
    }

    public boolean isInitTestDone() {
        return initTestDone;
    }

    public void addTestIdListener(TestIdListener testIdListener) {
        this.testIdListeners.add(testIdListener);
    }


    private String buildTestId(String testName) {
        return TestId.combineExecutionIdAndTestName(getExecutionId(), testName);
    }

}
