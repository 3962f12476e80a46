/*
 * JUnit rule that prints a START line before each test and an END line after it. Any exception is
 * echoed to standard error and rethrown, so the test's outcome stays the same.
 */
package io.velradex.onpremise.agents.java.agent.test.infra.junit;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class VerboseTestJUnit implements TestRule{
	@Override
	public Statement apply(Statement base, Description description) {
		Description testDescription = description;
		Statement baseStatement = base;

		return new Statement() {
			@Override
			public void evaluate() throws Throwable {

				System.out.println(formatMsg(true, testDescription));
				try {
					baseStatement.evaluate();

				} catch (Throwable e) {
					System.err.println("Unexpected exception" + e);
					throw e;

				} finally {
					// Because this sits in finally, the END line is printed whether the test
					// passes, fails or is skipped.
					System.out.println(formatMsg(false, testDescription));
				}
			}

			private String formatMsg(boolean isStart, Description description)  {
				String DELIM = " --- ";
				String START = "START";
				String END = "END";
				String pattern = "%s[%s]%s%s:%s";
				String step = isStart? START: END;
				// For test method run in class SampleTest, the start line reads " --- [START] ---
				// SampleTest:run".
				return String.format(pattern, DELIM, step, DELIM, description.getTestClass().getSimpleName(), description.getMethodName());
			}
		};

	}
}
