/*
 * Holds a test interval as start and end times in whole UTC seconds, serialized as "start" and
 * "end"; an end of 0 marks an interval that has been started but not yet ended.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.ToString;

import java.util.concurrent.TimeUnit;

/**
 * Represent interval of a test which consists of start and end time. 
 */
@ToString
public class Interval {

	
	@JsonProperty("start")
	@Getter private long startUtcSec;
	
	@JsonProperty("end")
	@Getter private long endUtcSec;

	
	public Interval(long offsetMs){
		this.start(offsetMs);
	}
	
	public Interval(long startUtcSec, long endUtcSec){
		this.startUtcSec = startUtcSec;
		this.endUtcSec = endUtcSec;
	}
	
	@Override
	public Interval clone(){
		return new Interval(this.startUtcSec, this.endUtcSec);
	}

	public void end(long offsetMs) {
		// The offset is truncated to whole seconds before it is added, so an offset of 1500 ms
		// shifts the time by 1 second and -500 ms shifts it by none.
		this.endUtcSec = (nowInSec() + TimeUnit.MILLISECONDS.toSeconds(offsetMs));
	}
	
	public void start(long offsetMs) {
		this.startUtcSec = (nowInSec() + TimeUnit.MILLISECONDS.toSeconds(offsetMs));
		this.endUtcSec = 0; // restart
	}
	
	private long nowInSec() {
		return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
	}
	
	
}
