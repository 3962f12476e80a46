package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.std.StdSerializer;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.IOException;

/**
 * Writes a string property as a line of the plugin's configuration block: name="value", the value's
 * '${env:NAME}' placeholders turned into environment lookups (the same in Groovy and Kotlin).
 */
public class StringSerializer extends StdSerializer<String> {

    private final EnvVarPlaceholderResolver envVarPlaceholderResolver = new EnvVarPlaceholderResolver();

    public StringSerializer() {
        super(String.class);
    }

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The name comes from the generator's context, so this serializer only fits object
        // properties.
        String fieldName = gen.getOutputContext().getCurrentName();
        // writeRawValue bypasses JSON quoting and separators; the newline puts each property on
        // its own line of the block.
        gen.writeRawValue(fieldName + "=" + StringUtils.inQuotes(envVarPlaceholderResolver.resolve(value)) + "\n");
    }
}
