/*
 * Base for the fork-join scanning tasks that share one ScanContext. Subclasses turn a class file
 * into a ClassSignature and call processClassSignature. That method records metrics on the
 * context's metrics queue and, for classes that pass every filter, puts the signature on the
 * signatures queue. The duplicate set in the context is shared across tasks, so the first task to
 * reach a class name claims it.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.RecursiveTask;

import io.velradex.dependencies.org.slf4j.Logger;

abstract class AbstractScanningRecursiveTask extends RecursiveTask<Try<Boolean>> {
    private static final Logger LOG = LogFactory.getLogger(AbstractScanningRecursiveTask.class);

    protected final String workspace;
    protected final ScanConfigurationInfo scanConfigurationInfo;
    protected final ScanModeArguments scanModeArguments;
    protected final ScanContext scanContext;
    protected final ScanUtils scanUtils;

    /**
     * Outcome of processClassSignature; only ADDED means the signature was queued, and the two
     * single-class tasks report true only for it.
     */
    enum ClassScanResult {
        ADDED,
        SKIPPED_GENERATED,
        SKIPPED_BY_ANNOTATION,
        SKIPPED_DUPLICATE
    }


    AbstractScanningRecursiveTask(ScanConfigurationInfo scanConfigurationInfo, ScanModeArguments scanModeArguments, ScanContext scanContext) {
        Preconditions.checkNotNull(scanContext, "illegal null scan-context");
        this.scanConfigurationInfo = scanConfigurationInfo;
        this.scanModeArguments = scanModeArguments;
        this.scanContext = scanContext;
        // scanModeArguments is dereferenced here, so it must be non-null even though only
        // scanContext is checked.
        this.workspace = scanModeArguments.getWorkspacePath();

        this.scanUtils = ScanUtils.getInstance(scanConfigurationInfo, scanModeArguments);
    }

    protected ClassScanResult processClassSignature(ClassSignature signature) throws InterruptedException {
        // The duplicate check runs first and also marks the name as seen, so a repeated class
        // counts only as SKIPPED_DUPLICATED_CLASS, never again as CLASS or METHOD.
        if(scanContext.isClassNameScanned(signature.getClassName())) {
            LOG.info("Class was skipped as duplicated: {}", signature.getClassName());
            scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.SKIPPED_DUPLICATED_CLASS, 1L));
            return ClassScanResult.SKIPPED_DUPLICATE;
        }

        // Counted before the filters: a class later skipped as generated or by annotation still
        // adds 1 to CLASS and its method count to METHOD, e.g. 12 for a class with 12 methods. put
        // can block on a full queue and throws InterruptedException.
        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.CLASS, 1L));
        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.METHOD, signature.getMethods().size()));

        // Check whether the class is generated
        if (scanUtils.skipGeneratedClasses() && scanUtils.isGeneratedClass(signature)) {
            LOG.info("Class was skipped as generated: {}", signature.getClassName());
            scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.SKIPPED_GENERATED_CLASS, 1L));
            return ClassScanResult.SKIPPED_GENERATED;
        }

        if(scanUtils.isExcludedByAnnotation(signature)) {
            LOG.info("Class was skipped as excluded by annotation: {}", signature.getClassName());
            scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.ANNOTATION_EXCLUDED_CLASS, 1L));
            return ClassScanResult.SKIPPED_BY_ANNOTATION;
        } else {
            scanContext.getSignaturesQueue().put(signature);
            return ClassScanResult.ADDED;
        }
    }

}
