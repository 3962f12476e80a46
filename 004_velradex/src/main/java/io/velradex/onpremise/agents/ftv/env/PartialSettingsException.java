package io.velradex.onpremise.agents.ftv.env;

/**
 * Unchecked exception that carries only a message and no cause.
 */
public class PartialSettingsException extends RuntimeException {

    public PartialSettingsException(String message) {
        super(message);
    }
}
