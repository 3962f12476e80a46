package io.velradex.onpremise.agents.testevents;

import java.util.List;

/**
 * Receives the test lifecycle reported by the test-framework integrations.
 */
public interface EventsDispatcher {

	/**
	 * Returns the id of the execution the following tests belong to (opening one if needed).
	 */
	String handleExecutionStart();

	/**
	 * executionId is the value handleExecutionStart returned.
	 */
	void handleTestStart(String executionId, String testName, String testMethodName, TestFramework testFramework, String testType);

	void handleTestEnd(String executionId, String testName, long duration, TestResult result);

	/**
	 * dependencyOf lists the tests this test is a dependency of; the shorter overload passes none.
	 */
	void handleTestEnd(String executionId, String testName, long duration, TestResult result, List<TestName> dependencyOf);
}
