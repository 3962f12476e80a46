package io.velradex.onpremise.agents.integrations.testng;

/**
 * Marker type for the agent connectors that are injected into the TestNG listener.
 */
public interface TestNGAgentConnector {
}
