package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import io.velradex.dependencies.com.eviware.soapui.model.testsuite.TestCaseRunner;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

/**
 * Singleton whose static methods are the targets of the calls woven into SoapUI classes.
 */
public class SoapUIWeavingHelper extends EventsDispatcherWrapper {

    private static final Logger LOG = LogFactory.getLogger(SoapUIWeavingHelper.class);

    private static final SoapUIWeavingHelper INSTANCE = new SoapUIWeavingHelper();

    private TIAManager tiaManager;

    private SoapUIWeavingHelper() {
    }

    public static SoapUIWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first non-null manager is kept, and later calls are ignored. A null argument leaves
     * the field open for a later call.
     */
    public static void start(TIAManager tiaManager) {
        if (INSTANCE.tiaManager == null) {
            INSTANCE.tiaManager = tiaManager;
        }
    }

    /**
     * Returns without dispatching when the test case is null or its id cannot be established.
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

        // Throwable is caught so that a failure while handling the event never propagates into
        // SoapUI's own test run.
        try {
            getInitializedInstance().handleTestStart(testId, ExternalTestId.NONE, TestFramework.SoapUI, TestType.UNSET.typeForApi());
        } catch (Throwable t) {
            reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling of start of the test case '%s'", testId), t);
        }
    }

    public static void notifyTestCaseEnd(WsdlTestCase testCase, TestCaseRunner testRunner) {

        if (testCase == null) {
            LOG.warn("'notifyTestCaseEnd': testCase is null. Will not handle.");
            return;
        }
        // Both arguments are required, because the result and duration are read from the runner.
        if (testRunner == null) {
            LOG.warn("'notifyTestCaseEnd': testRunner is null for test case. Will not handle.");
            return;
        }

        String testId = extractTestId(testCase);
        if (testId == null) {
            return;
        }

        try {
            TestCaseRunnerWrapper wrappedTestRunner = new TestCaseRunnerWrapper(testRunner);
            getInitializedInstance().handleTestEnd(testId, wrappedTestRunner.getResult(), wrappedTestRunner.getDuration());
        } catch (Throwable t) {
            reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling of end of the test case '%s'", testId), t);
        }
    }

    /**
     * Woven into WsdlTestCase.isDisabled. An excluded case is disabled here.
     */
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
            getInitializedInstance().skipTiaExcludedTest(wrappedTestCase);
        } catch (Throwable t) {
            reportException(SoapUIWeavingHelper.class, String.format("Unexpected error on handling skipping of the test case '%s'", testId), t);
        }
    }

    /**
     * Replaces the manager unconditionally, unlike start.
     */
    public static void setTiaManagerForTestsOnly(TIAManager tiaManager) {
        LOG.warn("'setTiaManagerForTestsOnly' was called.");

        INSTANCE.tiaManager = tiaManager;
    }

    private void skipTiaExcludedTest(WsdlTestCaseWrapper wrappedTestCase) throws Exception {
        String testSuiteName = wrappedTestCase.getNormalizedTestSuiteName();
        String testCaseName = wrappedTestCase.getNormalizedTestCaseName();
        String testId = wrappedTestCase.getTestId();

        // A case that is not excluded is left untouched and no skip is reported.
        if (!tiaManager.isTestExcluded(testSuiteName, testCaseName)) {
            LOG.info("Test case: '{}' not excluded by TIA.", testId);
            return;
        }
        LOG.info("Test case: '{}' excluded by TIA.", testId);

        // The case is disabled before the skip event is sent.
        wrappedTestCase.setDisabled();
        handleTestSkip(testId, ExternalTestId.NONE, TestFramework.SoapUI, TestType.UNSET.typeForApi());
    }

    /**
     * Every dispatch goes through ensureInitialized first.
     */
    private static SoapUIWeavingHelper getInitializedInstance() {
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    /**
     * Any failure to read the id is turned into null, which every caller treats as "do not
     * handle".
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
