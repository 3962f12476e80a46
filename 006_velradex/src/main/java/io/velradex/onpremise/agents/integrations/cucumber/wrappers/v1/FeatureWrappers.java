/*
 * Reads Cucumber v1 feature objects reflectively through AbstractObjectWrapper, calling methods or
 * reading fields by name and casting what comes back. CucumberV1RunnerWrapper takes the runner's
 * cucumberFeature field and passes it to CucumberV1FeatureWrapper. That wrapper reports getPath as
 * the feature URI. For the name, it calls getGherkinFeature and hands the result to
 * FeatureWrapper. Each getter builds new wrappers, so every call reads the wrapped objects again.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

public class FeatureWrappers
{
    public static class CucumberV1FeatureWrapper extends AbstractObjectWrapper
    {
        private static final String GET_PATH = "getPath";
        private static final String GET_GERKIN_FEATURE = "getGherkinFeature";

        public CucumberV1FeatureWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        public String getFeatureUri()
        {
            // The feature URI is whatever the wrapped feature's getPath returns, cast to String.
            return (String) invokeObjectMethod(GET_PATH, buildErrorMsg("path", "CucumberFeature"));
        }


        public String getFeatureName()
        {
            // The name takes two reflective calls: first the Gherkin feature object, then its
            // getName.
            return new FeatureWrapper(getGherkinFeature()).getName();
        }

        private Object getGherkinFeature() {
            return invokeObjectMethod(GET_GERKIN_FEATURE, buildErrorMsg("feature", "CucumberFeature"));
        }
    }

    /**
     * Reads the v1 JUnit FeatureRunner reflectively, through the CucumberFeature it runs.
     */
    public static class CucumberV1RunnerWrapper extends AbstractObjectWrapper
    {
        private static final String CUCUMBER_FEATURE = "cucumberFeature";

        public CucumberV1RunnerWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        public String getUri()
        {
            return getCucumberFeature().getFeatureUri();
        }

        public String getFeatureName()
        {
            return getCucumberFeature().getFeatureName();
        }

        /**
         * A fresh wrapper is built on each call, so getUri and getFeatureName each read the
         * cucumberFeature field separately.
         */
        private CucumberV1FeatureWrapper getCucumberFeature()
        {
            return new CucumberV1FeatureWrapper(getObjectField(CUCUMBER_FEATURE));
        }
    }

    public static class FeatureWrapper extends AbstractObjectWrapper
    {
        private static final String GET_NAME = "getName";

        public FeatureWrapper(Object wrappedObject)
        {
            super(wrappedObject);
        }

        public String getName()
        {
            return (String) invokeObjectMethod(GET_NAME, buildErrorMsg("name", "Feature"));
        }

    }
}
