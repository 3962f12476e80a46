package io.velradex.onpremise.agents.infra.configuration.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

import lombok.Getter;

/**
 * Errors and warnings found by a validation; valid when it holds no error (warnings do not count).
 */
@Getter
public class ValidationResult {

    private static final String SEPARATOR = "; ";

    /**
     * The getters return these live lists, so adding through them changes this result.
     */
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public boolean isValid() {
        return errors.isEmpty();
    }

    public ValidationResult addError(String error) {
        errors.add(error);
        return this;
    }

    public ValidationResult addErrors(List<String> newErrors) {
        errors.addAll(newErrors);
        return this;
    }

    public ValidationResult addWarning(String warning) {
        warnings.add(warning);
        return this;
    }

    public ValidationResult addWarnings(String... newWarnings) {
        warnings.addAll(Arrays.asList(newWarnings));
        return this;
    }

    /**
     * Appends the other result's errors and warnings after this one's and returns this result.
     */
    public ValidationResult add(ValidationResult other) {
        // Passing this result itself doubles its entries.
        errors.addAll(other.errors);
        warnings.addAll(other.warnings);
        return this;
    }

    public String toStringErrors() {
        // ["a", "b"] gives "a; b". No errors gives "".
        return String.join(SEPARATOR, errors);
    }

    public String toStringWarnings() {
        return String.join(SEPARATOR, warnings);
    }

    public void logErrors(Logger log) {
        logErrors(log, "");
    }

    /**
     * Logs each error as an error line, after the prefix.
     */
    public void logErrors(Logger log, String prefix) {
        for (String error : errors) {
            // Each entry is its own log line. The prefix is joined directly with no separator.
            log.error(prefix + error);
        }
    }

    /**
     * Logs each warning as a warning line, after the prefix.
     */
    public void logWarnings(Logger log, String prefix) {
        for (String warning : warnings) {
            log.warn(prefix + warning);
        }
    }

    public void logAll(Logger log, String prefix) {
        // Errors are always logged before warnings.
        logErrors(log, prefix);
        logWarnings(log, prefix);
    }
}
