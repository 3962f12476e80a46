/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class BuildServiceProxyException extends RuntimeException {

    public BuildServiceProxyException(String message) {
        super(message);
    }
}
