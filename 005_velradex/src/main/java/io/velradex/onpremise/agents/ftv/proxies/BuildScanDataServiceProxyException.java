/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class BuildScanDataServiceProxyException extends RuntimeException {

    public BuildScanDataServiceProxyException(String message) {
        super(message);
    }
}
