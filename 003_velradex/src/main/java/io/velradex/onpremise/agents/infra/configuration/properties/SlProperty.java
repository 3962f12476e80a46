package io.velradex.onpremise.agents.infra.configuration.properties;

import lombok.Value;

/**
 * A resolved property: its canonical name, the key it had in its source, its value and the name
 * of that source.
 */
@Value
public class SlProperty {
    String canonicalName;
    String originalName;
    String value;
    String source;
}
