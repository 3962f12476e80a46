/*
 * Reports the scenarios tagged to be ignored once a Karate feature finishes. The woven run passes
 * the FeatureRuntime to processTagIgnoredFeatures, which reads the feature and its tags by
 * reflection. A feature-level ignore tag marks every scenario; otherwise only scenarios carrying
 * their own ignore tag are marked. Each marked scenario yields a customer-ignored event and a skip
 * through the inherited dispatcher, named as the feature display name, a dot, and the scenario
 * name.
 */
package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tests.IgnoredTestsUtils;

import java.util.List;

public class KarateFeatureWeavingHelper extends EventsDispatcherWrapper {

    private static final Logger LOG = LogFactory.getLogger(KarateFeatureWeavingHelper.class);
    /**
     * The one shared instance that getInstance returns to the woven bytecode.
     */
    private static final KarateFeatureWeavingHelper INSTANCE = new KarateFeatureWeavingHelper();
    private static final String DEFAULT_KARATE_IGNORE_TAG = "ignore";

    public static KarateFeatureWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Ignore all tests if FeatureRuntime contains Tags.@ignore, otherwise check for Scenarios.
     */
    public void processTagIgnoredFeatures(Object featureRuntime){
        try {
            Object feature = ReflectionUtils.getFieldSafe(featureRuntime, "feature");

            // Unchecked cast; when the field read yields null, containsTag treats it as having no
            // tags.
            List<Object> tagsList = (List<Object>) ReflectionUtils.getFieldSafe(feature, "tags");


            Object result = ReflectionUtils.getFieldSafe(featureRuntime, "result");
            // Falls back to <feature-name> when the result's display name cannot be read.
            String featureDisplayName = ReflectionUtils.invokeInstanceMethodSafe(result, "getDisplayName", "<feature-name>",
                    "error fetching feature name");

            // Returns after the feature-wide pass, so scenarios are not reported a second time by
            // the per-scenario pass.
            if (containsTag(tagsList, DEFAULT_KARATE_IGNORE_TAG)) {
                skipAllScenarios(featureDisplayName, feature);
                return;
            }

            skipIgnoredScenarios(featureDisplayName, feature);

        }
        catch (Throwable throwable){
            // Catching Throwable keeps any failure here from leaving the woven run method.
            reportException(KarateFeatureWeavingHelper.class, "Intuit karate 'processTagIgnoredFeatures' threw exception", throwable);
            throwable.printStackTrace();
            LOG.error("Intuit karate 'processTagIgnoredFeatures' threw exception", throwable);
        }
    }

    private boolean containsTag(List<Object> tagsList, String tagToFind) {
        if (tagsList != null) {
            for (Object tag : tagsList) {
                // Tag text is compared exactly with ignore, without the @; an unreadable tag's
                // text defaults to "" and never matches.
                String tagText = ReflectionUtils.invokeInstanceMethodSafe(tag, "getText", "",
                        "error fetching tag text");
                if (tagToFind.equals(tagText)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void skipIgnoredScenarios(String featureDisplayName, Object feature){
        List<Object> sections = ReflectionUtils.invokeInstanceMethodSafe(feature, "getSections", null, "error fetching feature sections");
        if (sections != null){
            for (Object section : sections) {
                Object scenario = ReflectionUtils.invokeInstanceMethodSafe(section, "getScenario", null, "error fetching section scenario");
                if (scenario != null){
                    List<Object> tagsList = ReflectionUtils.invokeInstanceMethodSafe(scenario, "getTags", null, "error fetching scenario tagsList");
                    // Scope is "scenario" here and "feature" in skipAllScenarios; the string goes
                    // into the ignored-test record.
                    if (containsTag(tagsList, DEFAULT_KARATE_IGNORE_TAG)){
                        ignoreScope(scenario, featureDisplayName, "scenario");
                    }
                }
            }
        }
    }

    private void skipAllScenarios(String featureDisplayName, Object feature) {
        List<Object> sections = ReflectionUtils.invokeInstanceMethodSafe(feature, "getSections", null,
                "error fetching feature sections");
        if (sections != null) {
            for (Object section : sections) {
                Object scenario = ReflectionUtils.invokeInstanceMethodSafe(section, "getScenario", null,
                        "error fetching section scenario");
                // A section whose scenario lookup yields null is passed over.
                if (scenario != null){
                    ignoreScope(scenario, featureDisplayName, "feature");
                }
            }
        }
    }

    private void ignoreScope(Object scenario, String featureDisplayName, String ignoreScope) {
        String scenarioName = ReflectionUtils.invokeInstanceMethodSafe(scenario, "getName", null,
                "error fetching scenario name");

        // Called before the events for each scenario are sent.
        ensureInitialized();
        // Example: feature Login and scenario Bad password give Login.Bad password; a scenario
        // name that could not be read appears as the text null.
        String testName = featureDisplayName + "." + scenarioName;
        AgentLifeCycle.notifyEvent(new TestsIgnoredByCustomerEvent(
                IgnoredTestsUtils.createCustomerIgnoredTest(testName, ignoreScope, "@" + DEFAULT_KARATE_IGNORE_TAG, null),
                0L));
        // The same name is reported as skipped, with no external id, Karate as the framework and
        // the unset test type.
        handleTestSkip(testName, ExternalTestId.NONE, TestFramework.Karate, TestType.UNSET.typeForApi());
    }

}
