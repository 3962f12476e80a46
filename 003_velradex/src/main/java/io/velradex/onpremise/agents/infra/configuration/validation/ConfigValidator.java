/*
 * Generic check over a configuration value that reports its findings in a ValidationResult.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

public interface ConfigValidator<T> {
    ValidationResult validate(T target);
}
