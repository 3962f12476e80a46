/*
 * Records one failed settings check: the property's name, whether it was missing, invalid or
 * other, and a message.
 */
package io.velradex.onpremise.agents.ftv.env;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One failed check of the agent settings.
 */
@Getter
@AllArgsConstructor
public class SettingsValidationPartialResult {

    private final String propertyName;
    private final ValidationFailureType failureType;
    private final String message;

    public enum ValidationFailureType {
        MISSING, INVALID, OTHER
    }
}
