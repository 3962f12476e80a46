package io.velradex.onpremise.agents.tia.core;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

public abstract class IdentifierValidator {

    private static final Logger LOGGER = LogFactory.getLogger(IdentifierValidator.class);

    abstract boolean isIdentifier(String name);

    static class SourceVersionIdentifierValidator extends IdentifierValidator {

        @Override
        public boolean isIdentifier(String name) {
            return SourceVersion.isIdentifier(name);
        }

    }

    static class SimpleIdentifierValidator extends IdentifierValidator {

        private static final Pattern SIMPLE_IDENTIFIER_PATTERN = Pattern.compile(".*\\s+.*");

        @Override
        public boolean isIdentifier(String name) {
            return !StringUtils.isNullOrEmpty(name) && !SIMPLE_IDENTIFIER_PATTERN.matcher(name).matches();
        }

    }

    static class AlwaysTrueIdentifierValidator extends IdentifierValidator {

        @Override
        public boolean isIdentifier(String name) {
            return true;
        }
    }

    static class CompositeIdentifierValidator extends IdentifierValidator {

        private final IdentifierValidator[] identifierValidators;

        private IdentifierValidator activeIdentifierValidator;

        private int activeValidatorIndex;

        CompositeIdentifierValidator(IdentifierValidator ... identifierValidators) {
            this.identifierValidators = identifierValidators;
            this.activeIdentifierValidator = identifierValidators[0];
        }

        @Override
        public boolean isIdentifier(String name) {
            try {
                return activeIdentifierValidator.isIdentifier(name);
            }
            catch (Throwable t) {
                ClassLoader exceptionClassLoader = t.getClass().getClassLoader();

                if (t instanceof NoClassDefFoundError && "javax/lang/model/SourceVersion".equals(t.getMessage())) {
                    LOGGER.warn("issue in isIdentifier with validator: {} (java.lang.model.SourceVersion does not exist), classLoader: {}: ", activeIdentifierValidator.getClass(), exceptionClassLoader);
                } else {
                    LOGGER.warn("issue in isIdentifier with validator: {}, classLoader: {}: ", activeIdentifierValidator.getClass(), exceptionClassLoader, t);
                }

                activeValidatorIndex++;
                if (activeValidatorIndex < identifierValidators.length) {
                    activeIdentifierValidator = identifierValidators[activeValidatorIndex];
                } else {
                    activeIdentifierValidator = new AlwaysTrueIdentifierValidator();
                }

                String msg = String.format("switch to new IdentifierValidator: %s because of exception t: %s in classLoader: %s", activeIdentifierValidator.getClass(), t, exceptionClassLoader);
                AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, msg);
                LOGGER.warn("switch to new validator {}", activeIdentifierValidator.getClass());

                return this.isIdentifier(name);
            }
        }

        static CompositeIdentifierValidator getDefaultCompositeValidator() {
            return new CompositeIdentifierValidator(new SourceVersionIdentifierValidator(), new SimpleIdentifierValidator(), new AlwaysTrueIdentifierValidator());
        }

        @Generated
        public IdentifierValidator getActiveIdentifierValidator() {
            return activeIdentifierValidator;
        }
    }
}
