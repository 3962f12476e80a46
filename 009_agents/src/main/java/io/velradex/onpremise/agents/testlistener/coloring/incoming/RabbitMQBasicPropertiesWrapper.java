/*
 * Copies the header table of a RabbitMQ message properties object into a String map, reading its
 * headers field by reflection. Each value is turned into text with toString, and a null value
 * becomes the literal text <null>.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class RabbitMQBasicPropertiesWrapper implements IIncomingRequest {
	private static Logger LOG = LogFactory.getLogger(RabbitMQBasicPropertiesWrapper.class);

	private Object basicProperties = null;

	public RabbitMQBasicPropertiesWrapper(Object basicProperties) {
		this.basicProperties = basicProperties;
	}

	private Object tryGetHeaders() {

		try {
			// getDeclaredField looks only at the object's own runtime class, not its superclasses.
			Field f = basicProperties.getClass().getDeclaredField("headers");
			f.setAccessible(true);
			Object headers = f.get(basicProperties);
			return headers;
		} catch (Exception e) {
			String message = "RabbitMQBasicPropertiesWrapper.tryGetHttpMessage - Failed to get the 'headers' field.";

			LOG.error(message, e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}

		// Null stands for a failed read or an unset field, and getHeaders then returns an empty
		// map.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getHeaders() {
		Object headers = tryGetHeaders();

		Map<String, String> currentHeaders = new HashMap<String, String>();

		if (headers != null) {
			// Expects the field to hold a Map with String keys; any other type throws
			// ClassCastException out of getHeaders.
			Map<String, Object> headerValues = (Map<String, Object>) headers;
			for (Iterator<Entry<String, Object>> iterator = headerValues.entrySet().iterator(); iterator.hasNext();) {
				Entry<String, Object> header = iterator.next();
				String value = "<null>";
				if (header.getValue() != null) {
					value = header.getValue().toString();
				}
				currentHeaders.put(header.getKey(), value);
			}
		}
		return currentHeaders;
	}

	@Override
	public String getName() {
		return "RabbitMQBasicPropertiesWrapper";
	}

	@Override
	public boolean hasRequest() {

		return basicProperties != null;
	}

}
