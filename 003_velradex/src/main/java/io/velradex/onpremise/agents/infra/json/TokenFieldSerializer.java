/*
 * Writes each sensitive string property as a JSON string holding the result of
 * TokenTruncated.truncateOrMask.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonSerializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.io.IOException;

/**
 * Writes a sensitive string shortened to its tail, or empty with sl.maskData=true.
 */
public class TokenFieldSerializer extends JsonSerializer<String> {

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Jackson writes null property values itself without calling this method, so nulls stay
        // null in the output.
        gen.writeString(TokenTruncated.truncateOrMask(value));
    }
}
