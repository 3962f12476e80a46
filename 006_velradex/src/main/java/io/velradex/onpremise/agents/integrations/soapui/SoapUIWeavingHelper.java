/*
 * Hooks SoapUI test case execution into the agent's test-event reporting and TIA recommendations
 * through static entry points that share one singleton. start must supply the TIA manager before
 * applyTiaRecommendations can exclude anything. Each entry point first builds a test id from the
 * suite and case names, and drops the event if that fails. The dispatcher is initialized before
 * every event, and failures are passed to reportException rather than thrown to SoapUI.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

public class SoapUIWeavingHelper extends EventsDispatcherWrapper {
    private static final Logger LOG = LogFactory.getLogger(SoapUIWeavingHelper.class);

    private static final SoapUIWeavingHelper INSTANCE = new SoapUIWeavingHelper();

    /**
     * Stays null until start or setTiaManagerForTestsOnly assigns it.
     */
    private TIAManager tiaManager;

    private SoapUIWeavingHelper() {}

    public static SoapUIWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A null argument leaves the field null, so a later call can still set it.
     */
    public static void start(TIAManager tiaManager) {
        //make sure not to override an already set tiaManager
        if (INSTANCE.tiaManager == null) {
            INSTANCE.tiaManager = tiaManager;
        }
    }

    /**
     * Returns without sending an event when the test case is null or its id cannot be built; the
     * id failure is logged by extractTestId.
     */
    public static void notifyTestCaseStart(WsdlTestCase testCase) {
        if (testCase == null) {
            LOG.warn("'notifyTestCaseStart': testCase is null. Will not handle.");
            return;
        }

        String testId = extractTestId(testCase);
        if (testId == null) {
            return;
        }

        try {
            getInitializedInstance().handleTestStart(testId, ExternalTestId.NONE, TestFramework.SoapUI, TestType.UNSET.typeForApi());
        } catch (Throwable throwable) {
            reportException(SoapUIWeavingHelper.class,
                    String.format("Unexpected error on handling of start of the test case '%s'", testId), throwable);
        }
    }

    public static void notifyTestCaseEnd(WsdlTestCase testCase, TestCaseRunner testRunner) {
        if (testCase == null) {
            LOG.warn("'notifyTestCaseEnd': testCase is null. Will not handle.");
            return;
        }

        if (testRunner == null) {
            LOG.warn("'notifyTestCaseEnd': testRunner is null for test case. Will not handle.");
            return;
        }

        String testId = extractTestId(testCase);
        if (testId == null) {
            return;
        }

        try {
            // The wrapper derives the result and duration from the runner passed in.
            TestCaseRunnerWrapper wrappedTestRunner = new TestCaseRunnerWrapper(testRunner);
            getInitializedInstance().handleTestEnd(testId, wrappedTestRunner.getResult(), wrappedTestRunner.getDuration());
        } catch (Throwable throwable) {
            reportException(SoapUIWeavingHelper.class,
                    String.format("Unexpected error on handling of end of the test case '%s'", testId), throwable);
        }
    }

    public static void applyTiaRecommendations(WsdlTestCase testCase) {
        if (testCase == null) {
            LOG.warn("'applyTiaRecommendations': testCase is null. Will not handle.");
            return;
        }

        String testId = extractTestId(testCase);
        if (testId == null) {
            return;
        }

        try {
            WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
            // If start was never called, tiaManager is null here and the resulting exception is
            // reported by the catch below.
            getInitializedInstance().skipTiaExcludedTest(wrappedTestCase);
        } catch (Throwable throwable) {
            reportException(SoapUIWeavingHelper.class,
                    String.format("Unexpected error on handling skipping of the test case '%s'", testId), throwable);
        }
    }

    /**
     * Unlike start, this replaces any manager already set.
     */
    public static void setTiaManagerForTestsOnly(TIAManager tiaManager) {
        LOG.warn("'setTiaManagerForTestsOnly' was called.");
        INSTANCE.tiaManager = tiaManager;
    }

    private void skipTiaExcludedTest(WsdlTestCaseWrapper wrappedTestCase) throws Exception {
        String testSuiteName = wrappedTestCase.getNormalizedTestSuiteName();
        String testCaseName = wrappedTestCase.getNormalizedTestCaseName();
        String testId = wrappedTestCase.getTestId();

        if (!tiaManager.isTestExcluded(testSuiteName, testCaseName)) {
            LOG.info("Test case: '{}' not excluded by TIA.", testId);
            return;
        }

        LOG.info("Test case: '{}' excluded by TIA.", testId);
        // The case is disabled before the skip is reported, so if disabling throws, no skip event
        // is sent.
        wrappedTestCase.setDisabled();
        handleTestSkip(testId, ExternalTestId.NONE, TestFramework.SoapUI, TestType.UNSET.typeForApi());
    }

    /**
     * ensureInitialized is invoked on every event rather than once, so callers need no setup step
     * before the first event.
     */
    private static SoapUIWeavingHelper getInitializedInstance() {
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    /**
     * Returns null on any Exception, which makes each caller silently ignore the test case.
     */
    private static String extractTestId(WsdlTestCase testCase) {
        try {
            WsdlTestCaseWrapper wrappedTestCase = new WsdlTestCaseWrapper(testCase);
            return wrappedTestCase.getTestId();
        } catch (Exception e) {
            LOG.warn("Unable to establish test id. Will not handle.");
            return null;
        }
    }
}
