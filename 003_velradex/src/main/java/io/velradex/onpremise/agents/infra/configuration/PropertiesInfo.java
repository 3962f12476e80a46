package io.velradex.onpremise.agents.infra.configuration;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A system property overridden from a properties file, with its old and new values.
 */
@Getter
@AllArgsConstructor
public class PropertiesInfo {
    /**
     * Immutable: all three values are fixed by the constructor.
     */
    private final String propertyName;
    private final String oldValue;
    private final String newValue;
}
