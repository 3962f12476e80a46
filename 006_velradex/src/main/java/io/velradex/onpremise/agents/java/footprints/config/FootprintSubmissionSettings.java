/*
 * Immutable pair of thresholds: the buffer size in bytes and the send interval in milliseconds.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import lombok.Value;

@Value
public class FootprintSubmissionSettings {
	private int footprintsBufferSizeThresholdInBytes;
	private int footprintsSendIntervalMilliseconds;
}
