package io.velradex.onpremise.agents.testevents;

import io.velradex.onpremise.agentevents.events.testevents.CountersData;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import lombok.Getter;
import lombok.Setter;

/**
 * Reports tests to the EventsDispatcher, all under the execution id obtained on the first report;
 * the base of the test-framework weaving helpers, which get their dispatcher set later.
 */
public class EventsDispatcherWrapper {

	@Getter
	@Setter
	private volatile EventsDispatcher eventsDispatcher;
	/**
	 * Volatile for the double-checked start in getExecutionId: one execution per wrapper until
	 * resetExecutionId.
	 */
	private volatile String executionId;
	/**
	 * Tests this helper reported as started and as ended.
	 */
	@Getter
	private final CountersData testsCounter = new CountersData();

	public EventsDispatcherWrapper() {
	}

	public EventsDispatcherWrapper(EventsDispatcher eventsDispatcher) {
		this.eventsDispatcher = eventsDispatcher;
	}

	/**
	 * Throws InitializationException while no dispatcher is set.
	 */
	public synchronized void ensureInitialized() {
		if (eventsDispatcher == null) {
			throw new InitializationException("eventsDispatcher");
		}
	}

	public void handleTestStart(String testName, String testMethodName, TestFramework testFramework, String testType) {
		// Counted before dispatching, so a dispatch that throws is still counted. With no
		// dispatcher set, the next line throws NullPointerException; ensureInitialized is the
		// check to run first.
		testsCounter.incrementTestStart();
		eventsDispatcher.handleTestStart(getExecutionId(), testName, testMethodName, testFramework, testType);
	}

	public void handleTestEnd(String testName, TestResult result, long duration) {
		testsCounter.incrementTestEnd();
		eventsDispatcher.handleTestEnd(getExecutionId(), testName, duration, result);
	}

	/**
	 * A skipped test is reported as started and ended at once, with result SKIPPED.
	 */
	public void handleTestSkip(String testName, String testMethodName, TestFramework testFramework, String testType) {
		handleTestStart(testName, testMethodName, testFramework, testType);
		// Duration 0, because a skipped test never ran.
		handleTestEnd(testName, TestResult.SKIPPED, 0);
	}

	public static void reportException(Class<?> scope, String message, Throwable exception) {
		AgentLifeCycle.notifyException(scope, message, exception);
	}

	protected String getExecutionId() {
		if (executionId == null) {
			// Locked so that concurrent first reports open only one execution.
			synchronized (this) {
				if (executionId == null) {
					executionId = eventsDispatcher.handleExecutionStart();
				}
			}
		}
		return executionId;
	}

	/**
	 * The next report obtains a new execution id, e.g. for the next test run.
	 */
	protected void resetExecutionId() {
		executionId = null;
	}

	/**
	 * A helper (or manager) was used before the agent gave it what it needs.
	 */
	public static class InitializationException extends RuntimeException {
		public InitializationException(String missing) {
			super(String.format("'%s' is not initialized", missing));
		}
	}
}
