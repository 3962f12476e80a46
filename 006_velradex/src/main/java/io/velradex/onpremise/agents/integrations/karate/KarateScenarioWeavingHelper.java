/*
 * Hooks Karate scenario execution into the agent's test-event reporting and test-impact (TIA)
 * recommendations, reading all scenario data by reflection from an untyped runtime object. A
 * runner calls shouldExecuteScenario first to decide whether to skip, then beforeScenario and
 * afterScenario around each run. Scenarios counted as "called" are always executed and never
 * reported as started, ended or skipped. Every public hook catches any Throwable so a failure in
 * the agent never stops the Karate run.
 */
package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.List;

public class KarateScenarioWeavingHelper extends EventsDispatcherWrapper {
    private static final Logger LOG = LogFactory.getLogger(KarateScenarioWeavingHelper.class);
    /**
     * Created eagerly when the class loads, so this shared instance reads the TIA manager from
     * AgentContext at that moment; the constructor is public, and any other instance captures the
     * manager when it is built.
     */
    private static final KarateScenarioWeavingHelper INSTANCE = new KarateScenarioWeavingHelper();
    /**
     * A scenario carrying this tag counts as called only when it also has a parent runtime, as
     * checked in isCalledScenario.
     */
    private static final String DEFAULT_KARATE_IGNORE_TAG = "ignore";
    private final TIAManager tiaManager;

    public KarateScenarioWeavingHelper() {
        this.tiaManager = AgentContext.getTiaManager();
    }

    public static KarateScenarioWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false only when the TIA manager excludes the scenario, and in that case reports a
     * skip before returning.
     */
    public boolean shouldExecuteScenario(Object scenarioRuntime) {
        try {
            if (isCalledScenario(scenarioRuntime)) {
                return true;
            }
            String testName = getTestName(scenarioRuntime);
            // getTestName always joins the feature and scenario names with a dot, so a dot is
            // always found; the split uses the first one, so "a.b" + "." + "c" gives class "a" and
            // method "b.c".
            int firstDotIndex = testName.indexOf('.');
            String className = testName.substring(0, firstDotIndex);
            String methodName = testName.substring(firstDotIndex + 1);

            boolean shouldExecute = !tiaManager.isTestExcluded(className, methodName);
            if (shouldExecute) {
                LOG.info("Intuit Karate scenario '{}' will be executed according to recommendations", testName);
            } else {
                LOG.info("Intuit Karate scenario '{}' will be skipped according to recommendations", testName);
                // The dispatcher is initialized here because a skipped scenario never reaches
                // beforeScenario, where initialization otherwise happens.
                ensureInitialized();
                handleTestSkip(testName, ExternalTestId.NONE, TestFramework.Karate, TestType.UNSET.typeForApi());
            }
            return shouldExecute;
        } catch (Throwable throwable) {
            reportException(KarateScenarioWeavingHelper.class, "Intuit karate 'shouldExecuteScenario' threw exception", throwable);
            throwable.printStackTrace();
            LOG.error("Intuit karate 'shouldExecuteScenario' threw exception", throwable);
            // Any failure while deciding lets the scenario run instead of skipping it.
            return true; //fail-max
        }
    }

    public void beforeScenario(Object scenarioRuntime) {
        try {
            String testName = getTestName(scenarioRuntime);
            boolean calledScenario = isCalledScenario(scenarioRuntime);
            LOG.info("Karate test '{}' started, isCalledScenario: {} ", testName, calledScenario);

            // Initialization runs before the start event is sent and also for called scenarios,
            // even though they send no event.
            ensureInitialized();
            if (!calledScenario) {
                handleTestStart(testName, ExternalTestId.NONE, TestFramework.Karate, TestType.UNSET.typeForApi());
            }
        } catch (Throwable throwable) {
            reportException(KarateScenarioWeavingHelper.class, "Intuit karate 'beforeScenario' threw exception", throwable);
            throwable.printStackTrace();
            LOG.error("Intuit karate 'beforeScenario' threw exception", throwable);
        }
    }

    public void afterScenario(Object scenarioRuntime) {
        try {
            String testName = getTestName(scenarioRuntime);
            boolean calledScenario = isCalledScenario(scenarioRuntime);
            LOG.info("Karate test '{}' ended, isCalledScenario: {}", testName, calledScenario);
            if (!calledScenario) {
                // The result and duration are only read when an end event is actually sent.
                handleTestEnd(testName, getTestResult(scenarioRuntime), getTestDuration(scenarioRuntime));
            }
        } catch (Throwable throwable) {
            reportException(KarateScenarioWeavingHelper.class, "Intuit karate 'afterScenario' threw exception", throwable);
            throwable.printStackTrace();
            LOG.error("Intuit karate 'afterScenario' threw exception", throwable);
        }
    }

    private String getTestName(Object scenarioRuntime) {
        Object featureRuntime = ReflectionUtils.getFieldSafe(scenarioRuntime, "featureRuntime");
        Object result = ReflectionUtils.getFieldSafe(featureRuntime, "result");
        Object scenario = ReflectionUtils.getFieldSafe(scenarioRuntime, "scenario");
        String displayName = ReflectionUtils.invokeInstanceMethodSafe(result, "getDisplayName", "<feature-name>", "error fetching feature name");
        String scenarioName = ReflectionUtils.invokeInstanceMethodSafe(scenario, "getName", "<scenario>", "error fetching scenario name");
        return displayName + "." + scenarioName;
    }

    private TestResult getTestResult(Object scenarioRuntime) {
        Object result = ReflectionUtils.getFieldSafe(scenarioRuntime, "result");
        Object failedStep = ReflectionUtils.getFieldSafe(result, "failedStep");
        // A scenario counts as failed only when its result records a failed step; any other state
        // is reported as passed.
        return failedStep == null ? TestResult.PASSED : TestResult.FAILED;
    }

    private long getTestDuration(Object scenarioRuntime) {
        Object result = ReflectionUtils.getFieldSafe(scenarioRuntime, "result");
        double duration = ReflectionUtils.invokeInstanceMethodSafe(result, "getDurationMillis", new Double("0"), "error fetching feature name");
        // The millisecond value is truncated toward zero, so 12.9 becomes 12.
        return (long) duration;
    }

    private boolean isCalledScenario(Object scenarioRuntime) {
        Object tags = ReflectionUtils.getFieldSafe(scenarioRuntime, "tags");
        List<String> tagsList = ReflectionUtils.invokeInstanceMethodSafe(tags, "getTags", null, "error fetching feature name");
        boolean markedAsIgnored = tagsList != null && tagsList.contains(DEFAULT_KARATE_IGNORE_TAG);

        Object caller = ReflectionUtils.getFieldSafe(scenarioRuntime, "caller");
        Object parentRuntime = ReflectionUtils.getFieldSafe(caller, "parentRuntime");
        boolean hasParentRuntime = parentRuntime != null;

        // Both conditions must hold: an "ignore" tag without a parent runtime, or a parent runtime
        // without the tag, gives false.
        return markedAsIgnored && hasParentRuntime;
    }
}
