/*
 * Reads a Cucumber feature's URI and name from objects held only as Object, by calling their
 * getters by name through the inherited invokeObjectMethod with an error message for each. The
 * name is reached through a chain of three wrappers: the outer feature wrapper fetches its Gherkin
 * document and wraps it, that wrapper fetches the inner feature and wraps it, and that one calls
 * getName. No wrapper keeps state beyond the object given to its constructor, so each call walks
 * the whole chain again.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

public class FeatureWrappers {

	public static class CucumberV2FeatureWrapper extends AbstractObjectWrapper {

		/**
		 * fields
		 *
		 * Feature
		 *    - final String uri;
		 *    - final GherkinDocument gherkinFeature;
		 */
		private static final String GET_URI = "getUri";
		private static final String GET_GERKIN_FEATURE = "getGherkinFeature";

		public CucumberV2FeatureWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public String getFeatureUri() {
			return (String)invokeObjectMethod(GET_URI,
					buildErrorMsg("uri", "CucumberFeature"));
		}

		public String getFeatureName() {
			// The Gherkin document is fetched anew on every call and handed on as a plain Object;
			// only the innermost wrapper casts the name to String.
			GherkinDocumentWrapper gherkinDoc = new GherkinDocumentWrapper(getGherkinFeature());
			return gherkinDoc.getFeatureName();
		}

		private Object getGherkinFeature() {
			return invokeObjectMethod(GET_GERKIN_FEATURE,
					buildErrorMsg("gherkinDocument", "CucumberFeature"));
		}
	}

	public static class GherkinDocumentWrapper extends AbstractObjectWrapper {

		/**
		 * fields
		 *
		 * GherkinDocument
		 *     - final Feature feature;
		 */
		private static final String GET_FEATURE = "getFeature";

		public GherkinDocumentWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public String getFeatureName() {
			FeatureWrapper gherkinDoc = new FeatureWrapper(getFeature());
			return gherkinDoc.getName();
		}

		private Object getFeature() {
			return invokeObjectMethod(GET_FEATURE,
					buildErrorMsg("feature", "GherkinDocument"));
		}
	}

	public static class FeatureWrapper extends AbstractObjectWrapper {

		/**
		 * fields
		 *
		 * Feature
		 *  - final String name;
		 */
		private static final String GET_NAME = "getName";

		public FeatureWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public String getName() {
			return (String)invokeObjectMethod(GET_NAME,
					buildErrorMsg("name", "Feature"));
		}
	}
}
