/*
 * Decides whether a string is a Java-style identifier through interchangeable strategies: the JDK
 * SourceVersion check, a whitespace-only check, and an accept-all fallback. The composite holds an
 * ordered array plus one active validator and delegates every call to it. When the active
 * validator throws, it logs the failure, switches to the next array element, or to a new
 * accept-all instance once the array is used up, and retries the same name. The switch is stored
 * in instance state, so every later call uses the new validator.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

public abstract class IdentifierValidator {

    private static final Logger LOGGER = LogFactory.getLogger(IdentifierValidator.class);

    public abstract boolean isIdentifier(String name);

    public static class SourceVersionIdentifierValidator extends IdentifierValidator {
        @Override
        public boolean isIdentifier(String name) {
            // If javax.lang.model.SourceVersion cannot be loaded, this throws
            // NoClassDefFoundError, which the composite catches.
            return SourceVersion.isIdentifier(name);
        }
    }

    public static class SimpleIdentifierValidator extends IdentifierValidator {
        /**
         * With .* on both sides and matches() covering the whole string, this matches any text
         * holding at least one whitespace character; so only null, empty or whitespace-containing
         * names fail, while "1a" or "a.b" pass.
         */
        private static final Pattern SIMPLE_IDENTIFIER_PATTERN = Pattern.compile(".*\\s+.*");

        @Override
        public boolean isIdentifier(String name) {
            return !StringUtils.isNullOrEmpty(name) && !SIMPLE_IDENTIFIER_PATTERN.matcher(name).matches();
        }
    }

    public static class AlwaysTrueIdentifierValidator extends IdentifierValidator {
        @Override
        public boolean isIdentifier(String name) {
            return true;
        }
    }

    public static class CompositeIdentifierValidator extends IdentifierValidator {

        private final IdentifierValidator[] identifierValidators;
        /**
         * Position of the active validator in identifierValidators; once it passes the end, the
         * accept-all fallback is in use.
         */
        private int activeValidatorIndex;
        @Getter
        private IdentifierValidator activeIdentifierValidator;

        /**
         * At least one validator is required, since element 0 is read at once; an empty array
         * throws ArrayIndexOutOfBoundsException.
         */
        CompositeIdentifierValidator(IdentifierValidator... identifierValidators) {
            this.identifierValidators = identifierValidators;
            this.activeIdentifierValidator = identifierValidators[0];
        }

        @Override
        public boolean isIdentifier(String name) {
            // If the active IdentifierValidator throws an exception, move on to the next one, and if no other IdentifierValidator exists, return true
            try {
                return activeIdentifierValidator.isIdentifier(name);
            } catch (Throwable t) {
                ClassLoader exceptionClassLoader = t.getClass().getClassLoader();
                // A missing SourceVersion class gets its own warning without a stack trace; any
                // other failure is logged together with the throwable.
                if (t instanceof NoClassDefFoundError && "javax/lang/model/SourceVersion".equals(t.getMessage())) {
                    LOGGER.warn("issue in isIdentifier with validator: {} (java.lang.model.SourceVersion does not exist), classLoader: {}: ", activeIdentifierValidator.getClass(), exceptionClassLoader);
                } else {
                    LOGGER.warn("issue in isIdentifier with validator: {}, classLoader: {}: ", activeIdentifierValidator.getClass(), exceptionClassLoader, t);
                }
                // Each failure advances one step; the accept-all instance never throws, so the
                // recursive retry below runs at most once per remaining array element plus one.
                activeValidatorIndex++;
                if (activeValidatorIndex < identifierValidators.length) {
                    activeIdentifierValidator = identifierValidators[activeValidatorIndex];
                } else
                    activeIdentifierValidator = new AlwaysTrueIdentifierValidator();
                LOGGER.warn("switch to new validator {}", activeIdentifierValidator.getClass());
                return isIdentifier(name);
            }
        }

        /**
         * Tries the JDK check first, then the whitespace check, then accept-all.
         */
        public static CompositeIdentifierValidator getDefaultCompositeValidator() {
            return new CompositeIdentifierValidator(
                    new SourceVersionIdentifierValidator(),
                    new SimpleIdentifierValidator(),
                    new AlwaysTrueIdentifierValidator()
            );
        }
    }

}
