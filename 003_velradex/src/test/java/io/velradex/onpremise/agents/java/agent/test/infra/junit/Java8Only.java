/*
 * JUnit rule that runs a test only when the java.version system property starts with "1.8", and
 * otherwise skips it.
 */
package io.velradex.onpremise.agents.java.agent.test.infra.junit;

import org.junit.Assume;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class Java8Only implements TestRule {

	private static final String JAVA_VERSION_PROPERTY = "java.version";
	private static final String JAVA_8 = "1.8";


	@Override
	public Statement apply(Statement base, Description description) {
		Statement baseStatement = base;

		return new Statement() {

			@Override
			public void evaluate() throws Throwable {
				// A false assumption stops the statement before the test body runs and reports the
				// test as skipped, not failed. "1.8.0_292" passes this check, while "11.0.2" does
				// not.
				Assume.assumeTrue(isJava8());
				System.out.println("The test runs in Java 8 only");
				baseStatement.evaluate();
			}

			private boolean isJava8() {
				String version = System.getProperty(JAVA_VERSION_PROPERTY);
				return version.startsWith(JAVA_8);
			}

		};
	}

}
