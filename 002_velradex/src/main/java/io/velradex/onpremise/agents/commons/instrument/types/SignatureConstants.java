package io.velradex.onpremise.agents.commons.instrument.types;

/**
 * Holds constants only, and the private constructor blocks instances.
 */
public final class SignatureConstants {

    /**
     * Method index of lines that belong to no method of a class signature.
     */
    public static final int UNDEFINED_INDEX = -1;

    private SignatureConstants() {
    }
}
