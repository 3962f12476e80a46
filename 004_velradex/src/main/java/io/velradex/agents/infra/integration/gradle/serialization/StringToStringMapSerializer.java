/*
 * Base for dialect-specific serializers that write a string-to-string map as one raw DSL statement
 * named after the current field. Subclasses supply only the literal pieces. serialize writes the
 * field name, then either the empty-map literal or the beginning, the formatted entries joined by
 * the separator, and the end. Keys and values have ${env:...} placeholders rewritten, values are
 * quoted, and null values become the bare word null.
 */
package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.std.StdSerializer;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * A Jackson serializer that writes the contents of a Map&lt;String, String&gt; value as DSL entries,
 * resolving environment variable placeholders in its keys and values.
 */
public abstract class StringToStringMapSerializer extends StdSerializer<Map> {

    protected static final String QUOTE = "\"";
    private static final String NULL = "null";
    protected EnvVarPlaceholderResolver envVarPlaceholderResolver = new EnvVarPlaceholderResolver();

    protected StringToStringMapSerializer() {
        super(Map.class);
    }

    protected abstract String entryBeginning();

    protected abstract String entryEnd();

    /**
     * The template is formatted with two %s slots: the resolved key first, then the already quoted
     * value or null.
     */
    protected abstract String entryTemplate();

    protected abstract String entriesSeparator();

    protected abstract String emptyMapLiteral();

    @Override
    public void serialize(Map map, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The name comes from the generator's output context, so the property name set through the
        // mixin prefixes the statement.
        String fieldName = gen.getOutputContext().getCurrentName();

        // An empty map still produces a statement, using the dialect's empty literal, so the
        // property is assigned rather than left out.
        if (map.isEmpty()) {
            gen.writeRawValue(
                    fieldName + emptyMapLiteral()
            );
            return;
        }

        StringBuilder serialized = new StringBuilder(fieldName + entryBeginning());
        addEntries(map, serialized);

        serialized
                .append(entryEnd());

        gen.writeRawValue(serialized.toString());
    }

    private void addEntries(Map map, StringBuilder serialized) {
        Iterator<Map.Entry<String, String>> mapEntries = map.entrySet().iterator();
        while (mapEntries.hasNext()) {
            Map.Entry<?, ?> entry = mapEntries.next();

            Object key = entry.getKey();
            Object value = entry.getValue();

            // validate makes sure the String casts below succeed, and throws
            // IllegalArgumentException for any key or value that is neither null nor a String.
            validate(key, value);

            String val = (value == null) ? NULL : StringUtils.inQuotes(envVarPlaceholderResolver.resolve((String)value));

            serialized.append(
                    String.format(entryTemplate(), envVarPlaceholderResolver.resolve((String)key), val)
            );


            // The separator goes only between entries, so a one-entry map has none and there is
            // never a trailing separator.
            if (mapEntries.hasNext()) {
                serialized.append(entriesSeparator());
            }
        }
    }

    private void validate(Object key, Object value) {
        if (isNullOrString(key) && isNullOrString(value)) {
            return;
        }
        throw new IllegalArgumentException("Trying to serialize a non-Map<String, String> mapping.");
    }

    private boolean isNullOrString(Object object) {
        return object == null || object instanceof String;
    }
}
