/*
 * Reports JUnit 5 test lifecycle events to the shared JUnit integration base class through one
 * eagerly created singleton. Each public callback, for start, finish or skip, bails out early in
 * three cases: when the instrumented JUnit version check fails, when the execution is Cucumber
 * related, or when the descriptor is null. Otherwise it wraps the raw descriptor and result
 * objects and reports through the base class. A test's start time, recorded on start, is read back
 * by name on finish to compute its duration. A failed test class turns every contained test method
 * into a skip event.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.tia.instrumentation.TestFrameworkTypeDetector;

import java.util.List;

public class JUnit5WeavingHelper extends JUnitIntegrationHelper {

    private static Logger LOG = LogFactory.getLogger(JUnit5WeavingHelper.class);

    private static final JUnit5WeavingHelper INSTANCE = new JUnit5WeavingHelper();

    private JUnit5WeavingHelper() {
        // Tags this helper as the JUnit 5 integration for the version checks and reporting done in
        // the base class.
        super(JUnitVersionMonitor.JUnitVersion.JUnit5);
    }

    public static JUnit5WeavingHelper getInstance() {
        return INSTANCE;
    }


    public void executionStarted(Object testDescription) {
        // The gate reads the shared INSTANCE rather than this; the private constructor means
        // INSTANCE is the only object, so both are the same.
        if (! INSTANCE.isInstrumentedVersion()) {
            return;
        }

        // This check runs before the null check, so a null description is passed to
        // isCucumberRelatedExecution first.
        if (TestFrameworkTypeDetector.isCucumberRelatedExecution(testDescription)) {
            return;
        }

        if (testDescription == null) {
           LOG.warn("executionStarted: testDescription is null.");
           return;
       }

        // Throwable is caught so that a failure while wrapping or reporting goes to
        // reportException and never escapes into the calling test engine.
        try {
            JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);

            String testName = testDescriptorWrapper.getExecutionName();

            ensureInitialized();

            // Only descriptors that are tests get a start time and a start event, while
            // ensureInitialized runs for containers too.
            if (testDescriptorWrapper.isTest()) {
                initTestStartTime(testName);
                handleTestStart(testName, ExternalTestId.NONE, TestFramework.JUnit5, TestType.UNSET.typeForApi());
            }
        } catch (Throwable e) {
            reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionStarted'", e);
        }
    }

    public void executionFinished(Object testDescription, Object testExecutionResult) {
        if (! INSTANCE.isInstrumentedVersion()) {
            return;
        }

        if (TestFrameworkTypeDetector.isCucumberRelatedExecution(testDescription)) {
            return;
        }


       if (testDescription == null) {
           LOG.warn("executionFinished: testDescription is null.");
           return;
       }

       if (testExecutionResult == null) {
           LOG.warn("executionFinished: testExecutionResult is null.");
           return;
       }

       try {
           JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);
           JUnit5TestExecutionResultWrapper testExecutionResultWrapper = new JUnit5TestExecutionResultWrapper(testExecutionResult);

           String testName = testDescriptorWrapper.getExecutionName();

            // Tests produce an end event, class descriptors matter only when they failed, and any
            // other descriptor is just logged.
            if (testDescriptorWrapper.isTest()) {
                TestResult testResult = testExecutionResultWrapper.asTestResult();
                testFinished(testName, testResult, testDescriptorWrapper);
            } else if (testDescriptorWrapper.isTestClassDecriptor()){
                testClassFinished(testName, testExecutionResultWrapper, testDescriptorWrapper);
            } else {
                LOG.info("Ignoring executionFinished of '{}'; test result:'{}'; hashCode:'{}'",
                        testName, testExecutionResultWrapper.getStatus(), getHashCode(testDescriptorWrapper));
            }

       } catch (Throwable e) {
            reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionFinished'", e);
       }
    }

    public void executionSkipped(Object testDescription, Object reason) {
        if (! INSTANCE.isInstrumentedVersion()) {
            return;
        }

        if (TestFrameworkTypeDetector.isCucumberRelatedExecution(testDescription)) {
            return;
        }


        if (testDescription == null) {
            LOG.warn("'executionSkipped': testDescription is null.");
            return;
        }

        try {
            JUnit5TestDescriptorWrapper descriptionWrapper = new JUnit5TestDescriptorWrapper(testDescription);
            reportTestIgnored(descriptionWrapper);
        } catch (Throwable e) {
            reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionSkipped'", e);
        }
    }

    private void testFinished(String testName, TestResult testResult, JUnit5TestDescriptorWrapper testDescriptorWrapper) {
        ensureInitialized();

        // The duration is read back under the same test name that executionStarted passed to
        // initTestStartTime.
        long duration = calculateTestDuration(testName);
        handleTestEnd(testName, testResult, duration);
    }

    private void testClassFinished(String testName, JUnit5TestExecutionResultWrapper testExecutionResultWrapper,
                                   JUnit5TestDescriptorWrapper testDescriptorWrapper) {
        // A test class that did not fail produces no event here.
        if (testExecutionResultWrapper.isFailed()) {
            LOG.info("Test class '{}' failed with result:'{}', hashCode:'{}'",
                    testName, testExecutionResultWrapper.getStatus(), getHashCode(testDescriptorWrapper));
            reportTestClassFailure(testDescriptorWrapper);
        }
    }

    private void reportTestClassFailure(JUnit5TestDescriptorWrapper testDescriptorWrapper) {
        ensureInitialized();

        String testClassName = testDescriptorWrapper.getTestClass();
        List<String> testMethodNames = testDescriptorWrapper.getContainedTestMethods();

        LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClassName, testMethodNames);
        // Each contained method name gets the same NONE id and UNSET type that a normal start
        // uses; an empty list reports nothing.
        for (String testName : testMethodNames) {
            handleTestSkip(testName, ExternalTestId.NONE, TestFramework.JUnit5, TestType.UNSET.typeForApi());
        }
    }


    private void reportTestIgnored(JUnit5TestDescriptorWrapper descriptionWrapper) {
        ensureInitialized();

        String testName = descriptionWrapper.getExecutionName();
        LOG.info("Test '{}' have been skipped; description: '{}'", testName, getHashCode(descriptionWrapper.getTestDescriptor()));
        handleTestSkip(testName, ExternalTestId.NONE, TestFramework.JUnit5, TestType.UNSET.typeForApi());
    }


    /**
     * Gives log lines a way to tell descriptor instances apart. For an identity hash of 12345 and
     * hashCode 678 the result is "12345|678". For null it is just "0", since
     * identityHashCode(null) is 0 and hashCode is not called.
     */
    private String getHashCode(Object o) {
        int x = System.identityHashCode(o);
        String hashCode = Integer.toString(x);
        if (o != null) {
            hashCode = hashCode + "|" + o.hashCode();
        }
        return hashCode;
    }

}
