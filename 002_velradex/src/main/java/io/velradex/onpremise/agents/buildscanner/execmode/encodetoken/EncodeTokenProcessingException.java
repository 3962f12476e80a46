package io.velradex.onpremise.agents.buildscanner.execmode.encodetoken;

/**
 * Signals a failure while processing a token encoding request; the message is shown to the user.
 */
class EncodeTokenProcessingException extends RuntimeException {

    /**
     * Unchecked, so validation steps can throw it without declaring it; execute() catches it.
     */
    EncodeTokenProcessingException(String message) {
        super(message);
    }
}
