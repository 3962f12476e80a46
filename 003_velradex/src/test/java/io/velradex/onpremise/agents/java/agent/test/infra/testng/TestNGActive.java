/*
 * A TestNG test with an empty body, so it passes whenever TestNG runs it.
 */
package io.velradex.onpremise.agents.java.agent.test.infra.testng;

import org.testng.annotations.Test;

public class TestNGActive {

	@Test
	public void f() {

	}

}
