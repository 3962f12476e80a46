package io.velradex.onpremise.agents.ftv.scanner.proxies.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Outcome of the scan, sent with the scan end.
 */
@Data
@AllArgsConstructor
public class ScanStatus {
    /**
     * The message goes with the flag to describe the outcome; durationMs is in milliseconds.
     */
    private boolean success;
    private String message;
    private long durationMs;
}
