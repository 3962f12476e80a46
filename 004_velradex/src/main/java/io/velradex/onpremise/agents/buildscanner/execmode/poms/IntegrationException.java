package io.velradex.onpremise.agents.buildscanner.execmode.poms;

/**
 * Thrown to indicate a problem in the integration process that has been processed and should be reported
 * to a user.
 */
class IntegrationException extends RuntimeException {

  /**
   * The message is shown to the user as is, so it should read as a complete explanation.
   */
  IntegrationException(String msg) {
    super(msg);
  }
}
