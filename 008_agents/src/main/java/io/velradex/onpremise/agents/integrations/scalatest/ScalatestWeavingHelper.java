package io.velradex.onpremise.agents.integrations.scalatest;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;

/**
 * Singleton called by the code added to ScalaTest's engines (whether a test runs) and to Suite$
 * (how it ended); the test id is "suite class.test name". Errors are reported, never thrown into
 * the customer's run.
 */
public class ScalatestWeavingHelper extends EventsDispatcherWrapper {

    private static final Logger LOG = LogFactory.getLogger(ScalatestWeavingHelper.class);

    /**
     * Eager singleton, so the woven code can reach it through getInstance without any set-up of
     * its own.
     */
    private static final ScalatestWeavingHelper INSTANCE = new ScalatestWeavingHelper();

    private static final TestFramework FRAMEWORK = TestFramework.ScalaTest;

    public static ScalatestWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reports the start of a test that is to run.
     *
     * @return false when TIA excludes the test: the engine then reports it as ignored by TIA
     * instead of running it; true on any error
     */
    public boolean startTest(Object suite, String testName) {
        try {
            String suiteName = suite.getClass().getName();
            // With no TIA manager every test runs. The suite's runtime class name is used here and
            // in testId, so exclusion and reporting use the same name.
            if (AgentContext.getTiaManager() != null && AgentContext.getTiaManager().isTestExcluded(suiteName, testName)) {
                LOG.info("Test '{}.{}' was skipped according to TIA recommendations", suiteName, testName);
                // Returns before ensureInitialized and handleTestStart, so an excluded test sends
                // no start event; the engine then reports it through ignoredTestByTIA.
                return false;
            }
            // Every entry point calls this, because a skip for an ignored test can arrive before
            // any start.
            ensureInitialized();
            handleTestStart(testId(suite, testName), ExternalTestId.NONE, FRAMEWORK, TestType.UNSET.typeForApi());
        } catch (Throwable e) {
            reportException(ScalatestWeavingHelper.class, "Unexpected error in 'startTest'", e);
        }
        return true;
    }

    public void succeededTest(Object suite, String testName, String testText, long duration) {
        endTest(suite, testName, TestResult.PASSED, duration);
    }

    public void failedTest(Object suite, String testName, String testText, long duration) {
        endTest(suite, testName, TestResult.FAILED, duration);
    }

    /**
     * A canceled test (e.g. a failed assumption) did not really run.
     */
    public void canceledTest(Object suite, String testName, String testText) {
        // No duration is passed for a cancel, so 0 is reported.
        endTest(suite, testName, TestResult.SKIPPED, 0);
    }

    public void pendingTest(Object suite, String testName, String testText, long duration) {
        // Pending is reported as SKIPPED, but unlike a cancel it keeps its duration.
        endTest(suite, testName, TestResult.SKIPPED, duration);
    }

    /**
     * Ignored by the customer (e.g. "ignore" instead of "test"): it never started.
     */
    public void ignoredTest(Object suite, String testName, String testText) {
        skipTest(suite, testName);
    }

    /**
     * TIA exclusions are reported like customer ignores: as a skip, with no start or end event.
     */
    public void ignoredTestByTIA(Object suite, String testName, String testText) {
        skipTest(suite, testName);
    }

    private void endTest(Object suite, String testName, TestResult testResult, long duration) {
        try {
            ensureInitialized();
            handleTestEnd(testId(suite, testName), testResult, duration);
        } catch (Throwable e) {
            reportException(ScalatestWeavingHelper.class, "Unexpected error on the end of a test", e);
        }
    }

    private void skipTest(Object suite, String testName) {
        try {
            ensureInitialized();
            handleTestSkip(testId(suite, testName), ExternalTestId.NONE, FRAMEWORK, TestType.UNSET.typeForApi());
        } catch (Throwable e) {
            reportException(ScalatestWeavingHelper.class, "Unexpected error on a skipped test", e);
        }
    }

    private static String testId(Object suite, String testName) {
        // Example: suite class a.b.CalcSpec and test "adds 1 and 2" give "a.b.CalcSpec.adds 1 and
        // 2". Test names may contain dots, so the id cannot be split back.
        return suite.getClass().getName() + "." + testName;
    }
}
