/*
 * Gets the pickle from a descriptor object: the pickleEvent field is tried first, and the pickle
 * field is read only when that first read yields null.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

public class PickleDescriptorWrapper extends AbstractObjectWrapper {

		private static final String PICKLE_EVENT = "pickleEvent";
		private static final String PICKLE = "pickle";

		public PickleDescriptorWrapper(Object wrappedObject) {
			super(wrappedObject);
		}
		
		public Object getPickle() {
		    Object pickle = getObjectFieldSilent(PICKLE_EVENT);
		    if (pickle == null) {
		        pickle = getObjectField(PICKLE);
		    }
			return pickle;
		}
	}
