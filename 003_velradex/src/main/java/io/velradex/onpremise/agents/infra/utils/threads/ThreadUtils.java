/*
 * Sleep helpers and a lookup of the current thread's name.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

@UtilityClass
public  class ThreadUtils {

	/**
	 * An interrupt ends the sleep early and is reported only by a printed line.
	 */
	public static void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			System.out.println("Interrupted");
		}
	}

	/**
	 * Same sleep, but InterruptedException propagates without being declared.
	 */
	@SneakyThrows
	public static void sleepMillisUnchecked(long millis) {
		Thread.sleep(millis);
	}


	/**
	 * Example: 3 seconds sleeps 3000 ms.
	 */
	public static void sleepSecs(int secs) {
		sleepMillis(secs * 1000);		
	}
	
	public static String getCurrentThreadName() {
		return Thread.currentThread().getName();
	}

}
