/*
 * Constant base names for the log files of the build scanner, the test listener and the default
 * agent.
 */
package io.velradex.onpremise.agents.infra.logging;

public final class LogFileNames {
    public final static String BUILD_SCANNER_LOG_NAME = "build-scanner";
    public final static String TEST_LISTENER_LOG_NAME = "test-listener";
    public final static String DEFAULT_LOG_NAME = "sl-java-agent";
}
