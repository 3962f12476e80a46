/*
 * Offers the same public methods as the runtime connector but sends no events. Each call only
 * writes a warning log, both exclusion checks return false so every test runs, and
 * alreadyInstrumentedForCucumber always returns true.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;

import java.util.ArrayList;

/**
 * No-op agent connector, injected into the TestNG listener while cucumber is running; it only logs the calls.
 */
public class TestNGDummyAgentRuntimeConnector implements TestNGAgentConnector {
    private static final Logger LOG = LogFactory.getLogger(TestNGDummyAgentRuntimeConnector.class);

    public TestNGDummyAgentRuntimeConnector() {
        LOG.warn("TestNGDummyAgentRuntimeConnector created");
    }

    /**
     * Ignores the collaborators; this connector holds none to replace.
     */
    void setupForTest(EventsDispatcher eventsDispatcher, TestNGTia testNGTia, CucumberMonitor cucumberMonitor) {
        LOG.warn("TestNGDummyAgentRuntimeConnector.setupForTest()");
    }

    /**
     * Always true, matching the Cucumber case in which the weaving helper installs this connector.
     */
    public boolean alreadyInstrumentedForCucumber() {
        return true;
    }

    public void reportTestEnd(String testId, Long duration, String result) {
        LOG.warn("Test end reported for testId: " + testId + ", duration: " + duration + ", results: " + result);
    }

    public void reportTestEnd(String testId, Long duration, String result, ArrayList<String> dependencies) {
        LOG.warn("Test end reported for testId: " + testId + ", duration: " + duration + ", results: " + result + ", dependencies: " + dependencies);
    }

    /**
     * Only logs; no start or end event is sent for the skipped test.
     */
    public void reportSkippedTest(String testId) {
        LOG.warn("Report skipped test: " + testId);
    }

    /**
     * Returning false keeps the test, so TIA never skips anything while this connector is in use.
     */
    public boolean shouldExcludeTest(String testClassName, String testMethodName, ArrayList<String> dependentTestNames) {
        LOG.warn("Arbitrary test inclusion for test '" + testClassName + "' ");
        return false;
    }

    public boolean isTestExcluded(String testMethodName) {
        LOG.warn("Forced exclusion of test method: " + testMethodName);
         return false;
    }

    public void reportTestStart(String testId) {
        LOG.warn("Report test start: " + testId);
    }
}
