/*
 * Reports JMeter runs to the agent's test-execution controller through static entry points that
 * the woven JMeter code calls. Starting the execution, starting a test or a failing sample opens
 * an execution and stores its id if none is open. Each thread group name becomes one test, started
 * once and tracked in a map that is read and written only while synchronized on it. Failing
 * samples mark their group's test. Ending the execution closes every tracked test as failed or
 * passed and clears the id, so a later call opens a new execution. Calling getName, getResult,
 * isSuccessful and getThreadGroup by reflection keeps JMeter classes out of this class.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.util.HashMap;

public class JMeterWeavingHelper {

    /**
     * Volatile so the null check in ensureInitialized sees writes made on other threads; null
     * means no execution is open.
     */
    private static volatile String executionId;
    /**
     * Keyed by thread group name; every access below happens inside synchronized(runningTests).
     */
    private static HashMap<String, JMeterTestContext> runningTests = new HashMap<>();

    private static Logger LOG = LogFactory.getLogger(JMeterWeavingHelper.class);

    /**
     * Internal name with slashes, the form bytecode needs as the owner of the injected static
     * calls.
     */
    public static final String CLASS_NAME = Type.getInternalName(JMeterWeavingHelper.class);

    public static final String NOTIFY_EXECUTION_STARTED = "notifyExecutionStarted";
    public static final String NOTIFY_EXECUTION_ENDED = "notifyExecutionEnded";
    /**
     * JVM method descriptor: "()V" takes no arguments and returns void.
     */
    public static final String NOTIFY_EXEC_START_END_DESC = "()V"; // void

    public static final String NOTIFY_TEST_STARTED = "notifyTestStarted";
    public static final String NOTIFY_TEST_STARTED_DESC = "(Ljava/lang/Object;)V";  // param is the thread group, return void

    public static final String NOTIFY_TEST_SAMPLE = "notifyTestSample";
    public static final String NOTIFY_TEST_SAMPLE_DESC = "(Ljava/lang/Object;)V";  // param is the sample event, return void

    private static final String NULL_TEST_EXTERNAL_ID = null;
    private static final String NULL_TEST_TYPE = null;

    private static void ensureInitialized() {
        if (executionId == null) {
            init();
        }
    }

    private static void init() {
        executionId = AgentManager.getTestExecutionController().handleExecutionStart();
        LOG.info("Initialized with executionId:'{}'", executionId);
    }

    public static void notifyExecutionStarted() {

        try {
            ensureInitialized();
        } catch (Exception e) {
            LOG.error("Exception in ensureInitialized: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public static void notifyExecutionEnded() {

        try {

            // With no open execution there is nothing to close, so the map and the agent are left
            // untouched.
            if (executionId == null)
                return;

            // One timestamp closes every test, so all tests share an end time; a test started at
            // 1000 ms and ended at 4500 ms reports 3500.
            long testEnd = System.currentTimeMillis();

            synchronized (runningTests) {

                for (String key : runningTests.keySet()) {

                    JMeterTestContext td = runningTests.get(key);

                    td.endTime = testEnd;
                    long duration = td.endTime - td.startTime;

                    AgentManager.getTestExecutionController().handleTestEnd(td.executionId,
                            td.name, duration, td.hadFailingSamples ? TestResult.FAILED : TestResult.PASSED);

                }

                // Cleared so a later execution does not report these tests again.
                runningTests.clear();
            }

            // Reset before ending, so the next notify call starts a fresh execution through
            // ensureInitialized.
            executionId = null;
            AgentManager.getInstance().endExecution();
        } catch (Exception e) {
            LOG.error("Exception in notifyExecutionEnded: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public static void notifyTestStarted(String testName) {

        synchronized (runningTests) {

            // Called under the lock, so two test-start calls cannot both open an execution.
            ensureInitialized();

            JMeterTestContext prevValue = runningTests.get(testName);
            // Many threads of one group report the same name; only the first call starts the test.
            if (prevValue == null) {
                runningTests.put(testName,
                        new JMeterTestContext(testName,executionId));
                AgentManager.getTestExecutionController().handleTestStart(executionId, testName, NULL_TEST_EXTERNAL_ID,
                        TestFramework.JMeter, NULL_TEST_TYPE);
            }
        }
    }


    // We use this method to statically weave JMeter code without having to load its classes.
    public static void notifyTestStarted(Object abstractThreadGroup) {

        try {

            // A missing getName method or a non-String result throws, which the catch below logs
            // without starting a test.
            String testGroupName = (String) abstractThreadGroup.getClass()
                    .getMethod("getName")
                    .invoke(abstractThreadGroup);

            notifyTestStarted(testGroupName);

        } catch (Exception e) {
            LOG.error("Failed getting test name from abstractThreadGroup: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    public static void notifyTestSample(Object event) {

        try {

            Object result = event
                    .getClass()
                    .getMethod("getResult")
                    .invoke(event);

            // A null Boolean here fails when unboxed at the next call, and the sample is then
            // skipped by the catch.
            Boolean isSuccessful = (Boolean) result
                    .getClass()
                    .getMethod("isSuccessful")
                    .invoke(result);

            String threadGroup = (String) event
                    .getClass()
                    .getMethod("getThreadGroup")
                    .invoke(event);

            notifyTestSample(threadGroup, isSuccessful);

        } catch (Exception e) {
            LOG.error("Failed getting result from test sample: {}", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

    }

    private static void notifyTestSample(String testName, boolean success) {

        // Successful samples return before taking the lock; a test passes unless at least one of
        // its samples failed.
        if (success)
            return;

        synchronized (runningTests) {

            ensureInitialized();

            // A failing sample for a group that was never started is only logged.
            if (runningTests.containsKey(testName)) {
                runningTests.get(testName).hadFailingSamples = true;
            } else {
                LOG.warn("Failing sample received for an unknown test: " + testName);
            }

        }
    }
}
