package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An amount of one kind of scanned element, put on the scan context's metrics queue.
 */
@Data
@AllArgsConstructor
public class ScanMetric {
    private final ScanMetricType type;
    /**
     * Summed per type in the partial scan report.
     */
    private final long value;
}
