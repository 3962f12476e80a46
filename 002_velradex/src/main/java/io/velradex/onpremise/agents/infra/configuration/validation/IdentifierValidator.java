/*
 * Decides whether a string counts as an identifier, using one of three strategies: Java language
 * rules from SourceVersion, a check that rejects only null, empty or whitespace-containing
 * strings, and one that accepts everything. The composite delegates to one active validator from
 * an ordered array. When that validator throws anything, the composite moves permanently to the
 * next one, falls back to accept-all past the end, and retries the same name.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

import lombok.Getter;

import org.slf4j.Logger;

public abstract class IdentifierValidator {
    private static final Logger LOGGER = LogFactory.getLogger(IdentifierValidator.class);

    public abstract boolean isIdentifier(String name);

    /**
     * uses javax.lang.model classes which may not be available at runtime
     */
    public static class SourceVersionIdentifierValidator extends IdentifierValidator{
        @Override
        public boolean isIdentifier(String name) {
            return SourceVersion.isIdentifier(name);
        }
    }

    public static class SimpleIdentifierValidator extends IdentifierValidator {
        /**
         * Matches any string with at least one whitespace character anywhere, since matches() must
         * cover the whole input and both ends are .* .
         */
        private static final Pattern SIMPLE_IDENTIFIER_PATTERN = Pattern.compile(".*\\s+.*");

        @Override
        public boolean isIdentifier(String name) {
            // For example "my name" is rejected, "a.b-c" is accepted, and null or "" are rejected.
            return !StringUtils.isNullOrEmpty(name) && !SIMPLE_IDENTIFIER_PATTERN.matcher(name).matches();
        }
    }

    public static class AlwaysTrueIdentifierValidator extends IdentifierValidator {
        @Override
        public boolean isIdentifier(String name) {
            return true;
        }
    }

    /**
     * composite IdentifierValidator starts from the first one,
     * validations switched to next one on error due to classLoading or Throwable
     */
    public static class CompositeIdentifierValidator extends IdentifierValidator {
        private final IdentifierValidator[] identifierValidators;
        /**
         * Shared across calls: a switch is never undone, so one failure changes the result of
         * every later call on this instance.
         */
        private int activeValidatorIndex;
        @Getter
        private IdentifierValidator activeIdentifierValidator;

        CompositeIdentifierValidator(IdentifierValidator... identifierValidators) {
            this.identifierValidators = identifierValidators;
            // At least one validator is required; an empty array makes this throw
            // ArrayIndexOutOfBoundsException.
            this.activeIdentifierValidator = identifierValidators[0];
        }

        @Override
        public boolean isIdentifier(String name) {
            try {
                return activeIdentifierValidator.isIdentifier(name);
            } catch (Throwable t) {
                ClassLoader exceptionClassLoader = t.getClass().getClassLoader();
                // Only the missing-SourceVersion case is logged without the stack trace; any other
                // throwable is logged with it.
                if (t instanceof NoClassDefFoundError && "javax/lang/model/SourceVersion".equals(t.getMessage())) {
                    LOGGER.warn("issue in isIdentifier with validator: {} (java.lang.model.SourceVersion does not exist), classLoader: {}: ", activeIdentifierValidator.getClass(), exceptionClassLoader);
                }
                else {
                    LOGGER.warn("issue in isIdentifier with validator: {}, classLoader: {}: ", activeIdentifierValidator.getClass(), exceptionClassLoader, t);
                }
                // Past the last array entry a fresh accept-all validator is used, so the retry
                // below always ends, after at most one retry per remaining entry plus one.
                activeValidatorIndex++;
                if (activeValidatorIndex < identifierValidators.length) {
                    activeIdentifierValidator = identifierValidators[activeValidatorIndex];
                } else {
                    activeIdentifierValidator = new AlwaysTrueIdentifierValidator();
                }
                LOGGER.warn("switch to new validator {}", activeIdentifierValidator.getClass());
                return isIdentifier(name);
            }
        }

        /**
         * In this order the accept-all entry is last and never throws, so the fallback beyond the
         * array is not reached.
         */
        public static CompositeIdentifierValidator getDefaultCompositeValidator() {
            return new CompositeIdentifierValidator(new SourceVersionIdentifierValidator(),
                    new SimpleIdentifierValidator(), new AlwaysTrueIdentifierValidator());
        }
    }
}
