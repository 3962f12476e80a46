/*
 * Adapts a Cucumber pickle event, held only as Object, to the FilterPickle interface so that
 * callers can read its feature URI, scenario name and scenario line. The event wrapper reads its
 * uri and pickle fields directly through getObjectField, while the pickle and location wrappers
 * call getters by name through invokeObjectMethod. Scenario name and line both start from the
 * pickle field and pass through a new PickleWrapper each time. The line comes from a
 * PickleLocationWrapper around the first location.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

import java.util.List;

public class PickleEventWrappers {

	public static class PickleLocationWrapper extends AbstractObjectWrapper {

		/**
		 * fields
		 *
		 * PickleLocation
		 *     - final int line;
		 */
		private static final String GET_LINE = "getLine";

		public PickleLocationWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public int getLine() {
			// The cast from Object to int unboxes, so the getter must return an Integer.
			return (int)invokeObjectMethod(GET_LINE,
					buildErrorMsg("name", "PickleLocation"));
		}
	}

	public static class PickleWrapper extends AbstractObjectWrapper {

		/**
		 * fields
		 *
		 * Pickle
		 *   - final String name;
		 *   - final List<PickleLocation> locations;
		 */
		private static final String GET_NAME = "getName";
		private static final String GET_LOCATIONS = "getLocations";

		public PickleWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public String getScenarioName() {
			return (String)invokeObjectMethod(GET_NAME,
					buildErrorMsg("name", "PickleWrapper"));
		}

		public int getLine() {
			List<Object> locations = getLocations();
			if (locations != null && !locations.isEmpty()) {
				PickleLocationWrapper picleLocation = new PickleLocationWrapper(locations.get(0));
				return picleLocation.getLine();
			}
			return UNDEFINED_LOCATION;
		}

		@SuppressWarnings("unchecked")
		private List<Object> getLocations() {
			return (List<Object>)invokeObjectMethod(GET_LOCATIONS,
					buildErrorMsg("locations", "PickleWrapper"));
		}
	}

	public static class PickleEventWrapper extends AbstractObjectWrapper implements FilterPickle {

		/**
		 * fields
		 *
		 * PickleEvent
		 *   - final String uri;
		 *   - final Pickle pickle;
		 */
		private static final String URI = "uri";
		private static final String PICKLE = "pickle";

		public PickleEventWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		@Override
		public String getFeatureUri() {
			return (String)getObjectField(URI);
		}

		@Override
		public String getScenarioName() {
			PickleWrapper picle = new PickleWrapper(getObjectField(PICKLE));
			return picle.getScenarioName();
		}

		@Override
		public int getScenarioLine() {
			PickleWrapper picle = new PickleWrapper(getObjectField(PICKLE));
			return picle.getLine();
		}
	}

}
