package io.velradex.agents.infra.integration.exceptions;

/**
 * A build-file integration (or restoration) that cannot be done; the message says why.
 */
public class IntegrationException extends RuntimeException {

    public IntegrationException(String message) {
        super(message);
    }
}
