package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * The remote configuration of an agent: property names (nested objects allowed) to values.
 */
@Data
@JsonDeserialize(using = ConfigurationResponseDeserializer.class)
public class ConfigurationResponse {
	/**
	 * Starts empty, not null, so a response with no properties set still gives an iterable map.
	 */
	private Map<String, Object> properties = new LinkedHashMap<>();
}
