package io.velradex.onpremise.agents.java.agent.test.infra.testng;

import io.velradex.onpremise.agents.java.agent.test.infra.LoggingSetup;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;

/**
 * Turns logging on before the test class runs and off after it finishes.
 */
public abstract class VerboseTestNG {

	/**
	 * logsOn and logsOff must stay paired, so logging turned on for a class is turned off after
	 * it.
	 */
	@BeforeClass
	public static void logsOn() {
		LoggingSetup.logsOn();
	}

	@AfterClass
	public static void logsOff() {
		LoggingSetup.logsOff();
	}
}
