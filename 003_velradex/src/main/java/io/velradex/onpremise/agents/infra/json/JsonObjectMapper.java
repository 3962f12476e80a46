/*
 * Converts objects to and from JSON text, trees and files through one shared Jackson ObjectMapper
 * that is built lazily. Every public method first fetches the mapper through getObjectMapper,
 * which builds and configures it once under a lock. It then delegates to Jackson and wraps any
 * failure in an unchecked RuntimeException whose message starts with "Failed". The mapper trims
 * every deserialized string, ignores unknown properties and carries a serializer modifier for the
 * authKey, token and machineName fields.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.module.SimpleModule;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class JsonObjectMapper {
	
	/**
	 * runtimeException places these fragments after "Failed ", so a serialization failure reads
	 * "Failed to convert to Json. Error: " followed by the cause's toString.
	 */
	private static final String TO_JSON_CONVERT_FAILURE = "to convert to Json";
	private static final String FROM_JSON_CONVERT_FAILURE = "to convert from Json";
	private static final String FROM_JSON_FILE_CONVERT_FAILURE = "to convert from Json file";
	private static final String TO_JSON_NODE_CONVERT_FAILURE = "to convert to JsonNode";

	private static Logger LOG = LogFactory.getLogger(JsonObjectMapper.class);
	
	/**
	 * The mapper is assigned only after it is fully configured, and volatile lets getObjectMapper
	 * read it without taking the lock.
	 */
	private static volatile ObjectMapper objectMapper = null;

	/**
	 * A null target yields the literal text "null" without touching the mapper.
	 */
	public static String toJson(Object target, boolean prettyPrint) {
		if (target == null) {
			return "null";
		}
		try {
			// The indent setting is written on the shared mapper and stays there until the next
			// toJson call sets it again.
			if (prettyPrint) {
				getObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
			} else {
				getObjectMapper().disable(SerializationFeature.INDENT_OUTPUT);
			}
			return getObjectMapper().writeValueAsString(target);
		} catch (Exception e) {
			throw runtimeException(e, TO_JSON_CONVERT_FAILURE);			
		}
	}
	
	public static String toJson(Object target) {
		return toJson(target, false);
	}

	/**
	 * Unlike toJson, a null target is rejected with an exception rather than turned into a null
	 * node.
	 */
	public static JsonNode toJsonNode(Object target ) {
		if (target == null) {
			throw runtimeException("to convert to Json: object is 'null'");
		}
		try {
			return getObjectMapper().valueToTree(target);
		} catch (Exception e) {
			throw runtimeException(e, TO_JSON_NODE_CONVERT_FAILURE);			
		}
	}
	


	/**
	 * Null or empty text fails fast with "Failed to convert from Json: json is empty". Unknown
	 * JSON properties are ignored, and strings come back trimmed.
	 */
	public static <T> T toObject( String json, Class<T> targetType) {
		if (StringUtils.isNullOrEmpty(json)) {
			throw runtimeException("to convert from Json: json is empty");			
		}
		try {
			T object = getObjectMapper().readValue(json, targetType );
			return object;
		} catch(Exception e) {
			throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
		} 
	}

	/**
	 * T1 and T2 are erased at runtime, so the map's keys and values are not checked against them.
	 */
	public static <T1,T2>  Map<T1,T2>  toMapObject(final String json){
		if (StringUtils.isNullOrEmpty(json)) {
			throw runtimeException("to convert from Json: json is empty");
		}
		try {
			Map<T1,T2> mapObject =  getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>(){});
			return mapObject;
		} catch(Exception e) {
			throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
		}
	}
	
	public static <T> T toObject(File jsonFile, Class<T> targetType) {
		
		// A null file throws NullPointerException here. A missing file fails before Jackson opens
		// it.
		if (!jsonFile.exists()) {
			throw runtimeException("to convert from Json file: file not exists");			
		}
		try {
			LOG.debug("Converting from file '{}' to '{}'", jsonFile.getName(), targetType);
			T object = getObjectMapper().readValue(jsonFile, targetType );
			return object;
		} 
		catch (Exception e) {
			throw runtimeException(e, FROM_JSON_FILE_CONVERT_FAILURE);
		}
	}
	
	/**
	 * The result is cast to T without a check, so a mismatched T shows up as ClassCastException at
	 * the caller. On a parse failure the whole input is logged at error level before the exception
	 * is thrown.
	 */
	public static <T> T toCollection(String json, TypeReference<?> collectionType ) {
		if (StringUtils.isNullOrEmpty(json)) {
			throw runtimeException("to convert from Json: json is empty");			
		}
		try {
			T object = getObjectMapper().reader().forType(collectionType).readValue(json);
			return object;
		} catch(Exception e) {
			throw runtimeException(e, FROM_JSON_CONVERT_FAILURE, json);
		} 
	}
	
	/**
	 * Passing the List type reference lets the compiler tie T to the element type.
	 */
	public static <T> List<T> toList( String json, final TypeReference<List<T>> typeReference) {
		return toCollection(json, typeReference );
	}

	
	private static RuntimeException runtimeException(String failure) {
		return new RuntimeException(String.format("Failed %s", failure));
	}

	private static RuntimeException runtimeException(Exception e, String failure) {
		return runtimeException(e, failure, null);
	}
	
	/**
	 * A non-null json argument is logged in full, and the original exception is kept as the cause
	 * of the returned one.
	 */
	private static RuntimeException runtimeException(Exception e, String failure, String json) {
		if (json != null) {
			LOG.error("Failed {} json:'{}'", failure, json);
		}
		return new RuntimeException(String.format("Failed %s. Error: %s" , failure, e.toString()), e);		
	}

	/**
	 * Double-checked: once the mapper exists, the unlocked null test skips the lock.
	 */
	private static ObjectMapper getObjectMapper() {
		if (objectMapper == null) {
			initObjectMapper();
		}
		return objectMapper;
	}
	
	/**
	 * Rechecks under the lock so that concurrent first callers build only one mapper. The
	 * assignment comes last, so no thread sees a half-configured instance.
	 */
	private synchronized static ObjectMapper initObjectMapper() {
		if (objectMapper == null) {
			ObjectMapper mapper = new ObjectMapper();
			registerDataMasking(mapper);
			// With these settings, beans without properties serialize as {} instead of failing,
			// and extra JSON fields are skipped. A backslash before any character is accepted, and
			// an enum name with no matching constant reads as null.
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
			mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
			addTrimStringDeserializer(mapper);
			objectMapper = mapper;
		}
		return objectMapper;
	}
	
	private static void registerDataMasking(ObjectMapper objectMapper) {
		SimpleModule module = new SimpleModule();    
		TokenFieldSerializer tokenFieldSerializer = new TokenFieldSerializer();
		// Hands these three field names and one TokenFieldSerializer to StringFieldByNameModifier.
		module.setSerializerModifier(new StringFieldByNameModifier( Arrays.asList("authKey", "token", "machineName"), tokenFieldSerializer));
		objectMapper.registerModule(module);
	}


	/**
	 * Registers a deserializer that trims every deserialized string value.
	 */
    private static void addTrimStringDeserializer(ObjectMapper mapper) {
        SimpleModule module = new SimpleModule();    
        module.addDeserializer(String.class, new TrimStringDeserializer());
        mapper.registerModule(module);
    }

    
    public static class TrimStringDeserializer extends JsonDeserializer<String> {
        @Override
        public String deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        	// Uses the current token's text, so the JSON string "  abc " becomes "abc" and a
        	// number 42 read into a String field becomes "42". Returns null when the parser has no
        	// current token.
        	return parser.hasCurrentToken() ? parser.getText().trim() : null;
        }
    }
}
