/*
 * Turns TestNG listener calls into dispatcher events and TIA exclusion checks. Every start, end
 * and skip report carries one execution id, which is started on first use and cached, so the
 * dispatcher sees all tests of the run in one execution. The collaborators come from the agent
 * context by default, and setupForTest can replace all three in place.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestName;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public class TestNGAgentRuntimeConnector implements TestNGAgentConnector {

    @Getter
    private EventsDispatcher eventsDispatcher;
    @Getter
    private TestNGTia testNGTia;
    private CucumberMonitor cucumberMonitor;

    private String executionId;

    public TestNGAgentRuntimeConnector() {
        this(AgentContext.getEventsDispatcher(), new TestNGTia(AgentContext.getTiaManager()), CucumberMonitor.INSTANCE);
    }

    public TestNGAgentRuntimeConnector(EventsDispatcher eventsDispatcher, TestNGTia testNGTia, CucumberMonitor cucumberMonitor) {
        setData(eventsDispatcher, testNGTia, cucumberMonitor);
    }

    private void setData(EventsDispatcher eventsDispatcher, TestNGTia testNGTia, CucumberMonitor cucumberMonitor) {
        this.eventsDispatcher = eventsDispatcher;
        this.testNGTia = testNGTia;
        this.cucumberMonitor = cucumberMonitor;
    }

    /**
     * Package-private hook that swaps the dispatcher, TIA and Cucumber monitor; an execution id
     * that is already cached is kept.
     */
    void setupForTest(EventsDispatcher eventsDispatcher, TestNGTia testNGTia, CucumberMonitor cucumberMonitor) {
        setData(eventsDispatcher, testNGTia, cucumberMonitor);
    }

    /**
     * Reports whether Cucumber is running, as tracked by the shared monitor.
     */
    public boolean alreadyInstrumentedForCucumber() {
        return cucumberMonitor.isCucumberRunning();
    }

    /**
     * The first call starts the execution and caches its id, so every later event shares it.
     * Synchronized, so concurrent first calls share one execution.
     */
    public synchronized String getExecutionId() {
        if (executionId == null) {
            executionId = eventsDispatcher.handleExecutionStart();
        }
        return executionId;
    }

    public void reportTestEnd(String testId, Long duration, String result) {
        // The result string must match a TestResult constant name exactly, because valueOf throws
        // IllegalArgumentException on any other value.
        getEventsDispatcher().handleTestEnd(getExecutionId(), testId, duration, TestResult.valueOf(result));
    }

    public void reportTestEnd(String testId, Long duration, String result, ArrayList<String> dependencies) {
        // Each dependency name is wrapped in a TestName, in list order; a null list throws here
        // before any event is sent.
        List<TestName> castDependencies = new ArrayList<>();
        for (String d : dependencies) {
            castDependencies.add(new TestName(d));
        }
        getEventsDispatcher().handleTestEnd(getExecutionId(), testId, duration, TestResult.valueOf(result), castDependencies);
    }

    public void reportSkippedTest(String testId) {
        //the next method is "cheat" just to close the skipped test's lifecycle
        getEventsDispatcher().handleTestStart(getExecutionId(), testId, ExternalTestId.NONE,
                TestFramework.TestNG, TestType.UNSET.typeForApi());
        // Passes the constant's own name, so valueOf in reportTestEnd maps it back to SKIPPED,
        // with zero duration.
        reportTestEnd(testId, 0L, TestResult.SKIPPED.name());
    }

    /**
     * Delegates to TestNGTia, which keeps a test whenever a test that depends on it is still set
     * to run.
     */
    public boolean shouldExcludeTest(String testClassName, String testMethodName, ArrayList<String> dependentTestNames) {
        return testNGTia.shouldExclude(testClassName, testMethodName, dependentTestNames);
    }

    public boolean isTestExcluded(String testMethodName) {
        return testNGTia.isTestExcluded(testMethodName);
    }

    public void reportTestStart(String testId) {
        getEventsDispatcher().handleTestStart(getExecutionId(), testId, ExternalTestId.NONE,
                TestFramework.TestNG, TestType.UNSET.typeForApi());
    }


}
