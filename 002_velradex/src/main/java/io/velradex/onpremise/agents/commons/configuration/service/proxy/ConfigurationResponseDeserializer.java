/*
 * Jackson deserializer that turns a configuration service reply into a ConfigurationResponse. The
 * JSON tree is read from the parser, written back out as text, and converted by JsonObjectMapper
 * into a map that becomes the response's properties.
 */
package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.io.IOException;
import java.util.Map;

public class ConfigurationResponseDeserializer extends JsonDeserializer<ConfigurationResponse> {

	public static final String CONFIG_TAG = "config";

	@Override
	public ConfigurationResponse deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException, JsonProcessingException {

		// Reading the whole tree moves the parser past this value, as Jackson expects a
		// deserializer to do.
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);

		Map<String, Object> configurationProperties = JsonObjectMapper.toMapObject(node.toString());

		ConfigurationResponse response = new ConfigurationResponse();
		response.setProperties(configurationProperties);
		return response;
	}

}
