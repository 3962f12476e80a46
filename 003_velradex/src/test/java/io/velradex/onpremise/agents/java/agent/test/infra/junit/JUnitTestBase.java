package io.velradex.onpremise.agents.java.agent.test.infra.junit;

import io.velradex.onpremise.agents.java.agent.test.infra.LoggingSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.experimental.categories.Category;

/**
 * Base class for JUnit unit tests: turns logging on before the test class runs
 * and off after it finishes.
 */
@Category(UnitTest.class)
public abstract class JUnitTestBase {
	@BeforeClass
	public static void setUpBeforeClass() {
		LoggingSetup.logsOn();
	}

	@AfterClass
	public static void tearDownAfterClass() {
		LoggingSetup.logsOff();
	}

	/**
	 * Removes every whitespace run, so "a b\n c" becomes "abc"; a null value throws
	 * NullPointerException.
	 */
	protected String normalize(String value) {
		return value.replaceAll("\\s+", "");
	}

}
