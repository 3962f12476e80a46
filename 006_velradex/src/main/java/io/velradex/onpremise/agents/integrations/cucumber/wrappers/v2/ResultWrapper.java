/*
 * Turns a Cucumber result object into the agent's TestResult and duration by calling its getStatus
 * and getDuration getters by name. The status is matched on its enum constant name, so only that
 * name is needed and not the enum type itself.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.TestResult;

public class ResultWrapper extends AbstractObjectWrapper {

	/**
	 * Methods
	 *
	 * Result
	 * 		- public Status getStatus()
	 * 		- public long getDuration()
	 */
	private static final String GET_STATUS = "getStatus";
	private static final String GET_DURATION = "getDuration";

	/**
	 *
	 * Enum Status
	 *      PASSED,
       		 SKIPPED,
 			 PENDING,
 			 UNDEFINED,
 			 AMBIGUOUS,
 			 FAILED;
	 */
	private static final String PASSED = "PASSED";
	private static final String SKIPPED = "SKIPPED";
	private static final String PENDING = "PENDING";
	private static final String UNDEFINED = "UNDEFINED";
	private static final String AMBIGUOUS = "AMBIGUOUS";
	private static final String FAILED = "FAILED";

	public ResultWrapper(Object wrappedObject) {
		super(wrappedObject);
	}

	public TestResult getTestResult() {
		Enum<?> resultStatus = getResultStatus();
		// Only PASSED and SKIPPED keep their meaning; PENDING, UNDEFINED, AMBIGUOUS, FAILED and
		// any other name all become FAILED. A null status makes name() throw a
		// NullPointerException.
		switch (resultStatus.name()) {
		case PASSED:
			return TestResult.PASSED;
		case SKIPPED:
			return TestResult.SKIPPED;
		case PENDING:
		case UNDEFINED:
		case AMBIGUOUS:
		case FAILED:
		default:
			return TestResult.FAILED;
		}
	}

	public Long getTestDuration() {
		// The getter's value is cast to Long as it is, so a null duration is returned as null.
		Long duration = (Long)invokeObjectMethod(GET_DURATION,
				buildErrorMsg("duration", "Result"));
		
		return duration;
	}

	/**
	 * Enum Status
	 *      PASSED,
       		 SKIPPED,
 			 PENDING,
 			 UNDEFINED,
 			 AMBIGUOUS,
 			 FAILED;
	 */
	private Enum<?> getResultStatus() {
		return (Enum<?>)invokeObjectMethod(GET_STATUS,
				buildErrorMsg("status", "Result"));
	}

}
