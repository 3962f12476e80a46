package io.velradex.onpremise.agents.tcs.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether the agent syncs its clock with the server, and how often.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeClockSettings {
	/**
	 * Boxed, so the all-args constructor can set these to null and bypass the defaults.
	 */
	private Boolean enabled = true;
	private Integer syncIntervalSec = 60;
}
