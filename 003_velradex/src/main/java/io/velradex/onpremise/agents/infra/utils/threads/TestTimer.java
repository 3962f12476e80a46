/*
 * Timer for tests whose run only counts calls in runCtr, expiring after the given milliseconds.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.TimeUnit;

class TestTimer extends FastShutdownTimeoutTimer {
	
	int runCtr = 0;
	
	public TestTimer(int expirationMillis) {
		super(expirationMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public String getName() {
		return "test timer";
	}

	@Override
	public void run() {
		runCtr++;
	}

}
