/*
 * Reads Cucumber pickle objects by reflection to supply a scenario's line, name and feature URI
 * through the FilterPickle interface. The line needs two calls, getLocation and then getLine on
 * the returned object. Any failed call ends in the RuntimeException thrown by invokeObjectMethod.
 * getFeatureUri passes the URI through FeatureNameResolver. The Gherkin-messages subclass changes
 * only where that URI comes from.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

import java.net.URI;

public class PickleWrappers {

    public static class PickleWrapper extends AbstractObjectWrapper implements FilterPickle {

        private static final String PICKLE = "Pickle";
        private static final String GET_LOCATION = "getLocation";
        private static final String GET_NAME = "getName";
        private static final String GET_URI = "getUri";
        
        public PickleWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        @Override
        public int getScenarioLine() {
            // Both reflective calls must succeed; if either one fails, the exception propagates
            // and no line is returned.
            LocationWrapper locationWrapper = new LocationWrapper(invokeObjectMethod(GET_LOCATION, buildErrorMsg(GET_LOCATION, PICKLE)));
            return locationWrapper.getLine();
        }

        @Override
        public String getScenarioName() {
            return invokeObjectMethod(GET_NAME, buildErrorMsg(GET_NAME, PICKLE));
        }

        @Override
        public String getFeatureUri() {
            // Calls the overridable getUri, so subclasses change the URI source without changing
            // how it is resolved.
            return FeatureNameResolver.resolveUriName(getUri());
        }

        protected URI getUri() {
            return invokeObjectMethod(GET_URI, buildErrorMsg(GET_URI, PICKLE));
        }

    }


    /**
     * The pickle of Cucumber's Gherkin-messages parser (e.g. held by a JUnit platform pickle
     * descriptor): its URI is read from its own field, falling back to getUri().
     */
    public static class GherkinMessagesPickleWrapper extends PickleWrapper {

        private static final String URI_FIELD = "uri";

        public GherkinMessagesPickleWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        @Override
        protected URI getUri() {
            URI uri = getObjectFieldSilent(URI_FIELD);
            // The field read is tried first, and a null result falls back to the pickle's own
            // getUri method.
            return uri != null ? uri : super.getUri();
        }
    }


    public static class LocationWrapper extends AbstractObjectWrapper {

        private static final String GET_LINE = "getLine";

        public LocationWrapper(Object wrappedObject) { super(wrappedObject); }

        public int getLine() {
            // The reflective result is cast to Integer and unboxed into the int return value.
            return invokeObjectMethod(GET_LINE, buildErrorMsg("line", "Location"));
        }

    }


}
