/*
 * Unchecked exception with only a message, usable solely within this package.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

class PomIntegrationException extends RuntimeException {
    PomIntegrationException(String msg){
        super(msg);
    }
}
