package io.velradex.onpremise.agents.ftv.scanner;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;

import java.util.concurrent.BlockingQueue;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Holds common objects between different threads in our fork-join scanning process.
 */
@Getter
@AllArgsConstructor
public class ScanContext {

    /**
     * Bounded queue shared by all scanning tasks, and drained by the build-maps thread.
     */
    private final BlockingQueue<ClassSignature> signaturesQueue;
    /**
     * Unbounded queue, so putting a metric never blocks a scanning task.
     */
    private final BlockingQueue<ScanMetric> metricsQueue;
}
