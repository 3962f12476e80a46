package io.velradex.onpremise.agents.tcs.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where the time service is (token, server, proxy) and its settings; null settings turn time sync
 * off.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeClockConfiguration {
	private String token;
	private String server;
	private String proxy;
	/**
	 * May be null, so callers must check it before reading enabled or the interval.
	 */
	private TimeClockSettings timeClockSettings;
}
