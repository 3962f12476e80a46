package io.velradex.onpremise.agents.java.agent.test.infra.junit;

public interface UnitTest {

	// Marker for unit tests
}
