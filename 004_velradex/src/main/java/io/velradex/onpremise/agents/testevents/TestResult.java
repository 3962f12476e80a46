package io.velradex.onpremise.agents.testevents;

/**
 * Outcome of one test; name() is what test-end events carry.
 */
public enum TestResult {
	PASSED,
	FAILED,
	/**
	 * Also given to tests reported through handleTestSkip.
	 */
	SKIPPED
}
