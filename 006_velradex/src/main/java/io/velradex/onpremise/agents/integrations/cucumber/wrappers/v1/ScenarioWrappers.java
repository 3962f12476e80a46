/*
 * Reads a Cucumber v1 scenario's name, line, feature URI and feature name. CucumberScenarioWrapper
 * reads its scenario and cucumberFeature fields by reflection. Scenario details go to
 * ScenarioWrapper, which calls getName and getLine. Feature details go to
 * FeatureWrappers.CucumberV1FeatureWrapper. Nothing is cached, so each getter reads its field
 * again.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

public class ScenarioWrappers
{

    public static class CucumberScenarioWrapper extends AbstractObjectWrapper
    {
        private static final String SCENARIO = "scenario";
        private static final String CUCUMBER_FEATURE = "cucumberFeature";

        public CucumberScenarioWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        public String getScenarioName()
        {
            return new ScenarioWrapper(getScenario()).getScenarioName();
        }

        /**
         * The line comes from the scenario object's getLine, read through a new ScenarioWrapper on
         * every call.
         */
        public int getScenarioLine()
        {
            return new ScenarioWrapper(getScenario()).getScenarioLine();
        }

        /**
         * The URI comes from the feature's getPath, not from anything on the scenario.
         */
        public String getFeatureUri()
        {
            return new FeatureWrappers.CucumberV1FeatureWrapper(getCucumberFeature()).getFeatureUri();
        }

        /**
         * Name of the owning CucumberFeature's Gherkin feature.
         */
        public String getFeatureName()
        {
            return new FeatureWrappers.CucumberV1FeatureWrapper(getCucumberFeature()).getFeatureName();
        }

        private Object getScenario()
        {
            return getObjectField(SCENARIO);
        }

        private Object getCucumberFeature()
        {
            return getObjectField(CUCUMBER_FEATURE);
        }
    }

    public static class ScenarioWrapper extends AbstractObjectWrapper
    {
        private static final String GET_NAME = "getName";
        private static final String GET_LINE = "getLine";

        public ScenarioWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        public String getScenarioName()
        {
            return (String) invokeObjectMethod(GET_NAME, buildErrorMsg("name", "Scenario"));
        }

        public int getScenarioLine()
        {
            // Casting the Object result to int unboxes through Integer. A null result throws
            // NullPointerException, and any other boxed type throws ClassCastException.
            return (int) invokeObjectMethod(GET_LINE, buildErrorMsg("line", "Scenario"));
        }
    }
}
