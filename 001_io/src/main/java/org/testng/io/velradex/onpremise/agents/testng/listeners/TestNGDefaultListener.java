package org.testng.io.velradex.onpremise.agents.testng.listeners;

/**
 * Exposes the listener under a package starting with org.testng, which PowerMock's class loader
 * delegates.
 */
public class TestNGDefaultListener extends io.velradex.onpremise.agents.testng.listeners.TestNGDefaultListener {
}
