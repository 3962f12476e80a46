/*
 * Base for one-shot timers: each instance owns a scheduler and, when started, runs its own run
 * method once after the expiration time.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.TimeUnit;

import lombok.Data;

@Data
public abstract class TimeoutTimer implements TaskScheduler.Task {

	private TaskScheduler scheduler;
	private long expirationMillis;
		
	public TimeoutTimer(int expirationSecs) {
		this(expirationSecs, TimeUnit.SECONDS);
	}
	
	/**
	 * getName is called here, before any subclass fields are initialized; 2 seconds becomes 2000
	 * millis.
	 */
	public TimeoutTimer(int expiration, TimeUnit units) {
		this.scheduler = new TaskScheduler(getName());
		this.expirationMillis = TimeUnit.MILLISECONDS.convert(expiration, units);
	}
	
	/**
	 * Starting again replaces a pending run; after stop nothing is scheduled.
	 */
	public void start() {
		this.scheduler.assignTaskForOneExecution(this, getExpirationMillis());
	}
	
	public void stop() {
		this.scheduler.stop();
	}
	
	public void cancel() {
		this.scheduler.cancelTask();
	}	
}
