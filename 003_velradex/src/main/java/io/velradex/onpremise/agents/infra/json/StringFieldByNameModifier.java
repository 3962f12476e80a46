/*
 * A Jackson BeanSerializerModifier that runs as each bean serializer is built. For every property
 * whose name is in the given list and whose declared type is exactly String, it assigns the one
 * shared serializer. The property list keeps its order and is otherwise unchanged.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.databind.BeanDescription;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonSerializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationConfig;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes the String properties of the given names, in any bean, with the given serializer.
 */
public class StringFieldByNameModifier extends BeanSerializerModifier {

    private final List<String> fieldNames;
    private final JsonSerializer<Object> serializer;

    @SuppressWarnings("unchecked")
    public StringFieldByNameModifier(List<String> fieldNames, JsonSerializer<?> serializer) {
        // The names are copied, so later changes to the caller's list have no effect.
        this.fieldNames = new ArrayList<>(fieldNames);
        // The unchecked cast is what lets assignSerializer take it, so the serializer must accept
        // the String values it will receive.
        this.serializer = (JsonSerializer<Object>) serializer;
    }

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
        for (BeanPropertyWriter writer : beanProperties) {
            // Names match exactly and with case, and a listed name on a field of a non-String type
            // keeps its default serializer.
            if (fieldNames.contains(writer.getName()) && writer.getType().getRawClass() == String.class) {
                writer.assignSerializer(serializer);
            }
        }
        return beanProperties;
    }
}
