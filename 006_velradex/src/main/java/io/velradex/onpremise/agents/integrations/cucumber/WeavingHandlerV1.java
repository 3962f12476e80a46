package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;

/**
 * Version 1 hook contract; implementations receive Cucumber objects through reflective wrappers
 * rather than typed Cucumber classes.
 */
public interface WeavingHandlerV1 {

    void addFeature(FeatureWrappers.CucumberV1FeatureWrapper cucumberFeatureWrapper);

    /**
     * Notes whether the given scenario is a scenario outline or a plain scenario.
     *
     * @param wrapper The scenario whose type we are noting
     */
    void addScenarioOrOutline(ScenarioWrappers.ScenarioWrapper wrapper);

    /**
     * Returns a boolean so the caller can decide whether the scenario proceeds.
     */
    boolean handleScenarioStart(ScenarioWrappers.CucumberScenarioWrapper scenarioWrapper);

    void handleScenarioEnd(ScenarioWrappers.CucumberScenarioWrapper wrapper, ScenarioResultWrappers.RuntimeWrapper runtime);

    /**
     * Takes plain strings, so the feature wrapper need not outlive the feature.
     */
    void handleFeatureEnd(String featureUri, String featureName);

}
