package io.velradex.onpremise.agents.ftv.scanner.metrics;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A count of one kind of scanned element, put on the metrics queue; the PoisonPill carries the
 * scan's start time instead.
 */
@Getter
@AllArgsConstructor
public class ScanMetric {
	private final ScanMetricType type;
	private final long value;
}
