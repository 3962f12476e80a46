/*
 * Writes each Boolean property as a raw Kotlin assignment line, renaming the field to its 'is'
 * form before the value.
 */
package io.velradex.agents.infra.integration.gradle.serialization.kotlin;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * A boolean property of the (Java) plugin extension is seen from Kotlin as 'isName': isName=true.
 */
public class BooleanKotlinSerializer extends StdSerializer<Boolean> {

    public BooleanKotlinSerializer() {
        super(Boolean.class);
    }

    @Override
    public void serialize(Boolean value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        String fieldName = gen.getOutputContext().getCurrentName();
        // Only the first letter is upper-cased, e.g. 'enabled' becomes 'isEnabled' and 'debugMode'
        // becomes 'isDebugMode'.
        String kotlinName = "is" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        // The value prints as true or false, giving a line such as isEnabled=true.
        gen.writeRawValue(kotlinName + "=" + value + "\n");
    }
}
