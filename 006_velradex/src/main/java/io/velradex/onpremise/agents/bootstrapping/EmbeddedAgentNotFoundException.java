/*
 * Unchecked exception type with the four usual RuntimeException constructors, so it can be thrown
 * with or without a message and cause and needs no throws clause.
 */
package io.velradex.onpremise.agents.bootstrapping;

public class EmbeddedAgentNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 4358738344196315076L;

    public EmbeddedAgentNotFoundException() {
    }

    public EmbeddedAgentNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmbeddedAgentNotFoundException(String message) {
        super(message);
    }

    public EmbeddedAgentNotFoundException(Throwable cause) {
        super(cause);
    }
}
