package org.testng.io.velradex.onpremise.agents.testng.listeners;

/**
 * Exposes the Quantum listener under a package starting with org.testng.
 */
public class TestNGQuantumTestListener extends io.velradex.onpremise.agents.testng.listeners.TestNGQuantumTestListener {
}
