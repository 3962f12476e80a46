/*
 * Scans the collected workspace files through fork-join tasks while a second thread batches the
 * found class signatures and posts them as numbered parts, then reports a scan end with the part
 * count. The two sides share the bounded signatures queue, which ends with a poison-pill
 * signature, and the sender's volatile counters, read only after the sender thread is joined.
 * Scanning tasks also put metrics on an unbounded queue that is drained once for the final log.
 * Each execute call builds a fresh queue, sender and thread.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal.ForkJoinTaskExecutor;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal.ScanUtils;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildMappingServiceProxyHandler;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.FilesCollector;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Partial build mapping ('sl.partialBuildMapping'): the class signatures found by the scanning tasks
 * go through a bounded queue to a sender thread, which sends them in parts of 'sl.buildMapBatchSize'
 * classes while the scan goes on; a scan end closes the parts.
 */
public class ForkJoinScanner {
    private static final Logger LOG = LogFactory.getLogger(ForkJoinScanner.class);

    private final ScanModeArguments scanModeArguments;
    private final ScanConfigurationInfo configurationInfo;
    private final BuildMappingServiceProxyHandler buildMappingProxy;

    public ForkJoinScanner(ScanModeArguments scanModeArguments, ScanConfigurationInfo configurationInfo, GitController gitController) {
        this(scanModeArguments, configurationInfo, new BuildMappingServiceProxyHandler(scanModeArguments, configurationInfo, gitController));
    }

    public ForkJoinScanner(ScanModeArguments scanModeArguments, ScanConfigurationInfo configurationInfo,
                           BuildMappingServiceProxyHandler buildMappingProxy) {
        this.scanModeArguments = scanModeArguments;
        this.configurationInfo = configurationInfo;
        this.buildMappingProxy = buildMappingProxy;
    }

    /**
     * @return true when every file was scanned and every part (and the scan end) was accepted.
     */
    public boolean execute() {
        long start = System.currentTimeMillis();
        // A configured batch size below 1 becomes 1; LinkedBlockingQueue rejects a capacity under
        // 1, and the buffer size is at least the batch size.
        int batchSize = Math.max(1, configurationInfo.getBuildMapBatchSize());
        // When the queue is full, a put waits until the sender takes signatures, which caps how
        // many signatures are held in memory at once.
        BlockingQueue<ClassSignature> signaturesQueue = new LinkedBlockingQueue<>(calculateBufferSize(batchSize));
        // Unbounded, since the metrics are read only after the scan.
        BlockingQueue<ScanMetric> metricsQueue = new LinkedBlockingQueue<>();
        ScanContext scanContext = new ScanContext(signaturesQueue, metricsQueue);

        PartsSender sender = new PartsSender(signaturesQueue, batchSize);
        Thread senderThread = new Thread(sender, "sl-build-map-parts-sender");
        // Started before scanning, so parts are sent while files are still being scanned.
        senderThread.start();

        // A file that fails is logged and makes the result false, but the remaining files are
        // still scanned.
        boolean scanSucceeded = scanFiles(scanContext);

        try {
            // The queue is FIFO and the pill goes in after every signature, so the sender takes
            // all of them first; put may wait while the queue is full.
            signaturesQueue.put(createPoisonPill());
            // join makes the sender's final partsCount and allPartsSent visible to this thread
            // before they are read below.
            senderThread.join();
        } catch (InterruptedException e) {
            LOG.warn("Partial scan was interrupted", e);
            Thread.currentThread().interrupt();
            // On interruption no scan end is sent.
            return false;
        }

        long duration = System.currentTimeMillis() - start;
        logMetrics(metricsQueue, sender.getPartsCount(), duration);
        // The scan end is sent even when scanning or a part failed, carrying that failure in its
        // status; sendScanEnd is evaluated first, so it runs in every case, and the result is
        // false if it is rejected or anything before it failed.
        boolean success = scanSucceeded && sender.isAllPartsSent();
        return buildMappingProxy.sendScanEnd(sender.getPartsCount(), success, duration) && success;
    }

    private boolean scanFiles(ScanContext scanContext) {
        List<String> files = FilesCollector.collectWithFilter(scanModeArguments.getWorkspacePath(),
                scanModeArguments.isRecursive(), IncludeExcludeFilterFactory.createFilesFilter(scanModeArguments));
        LOG.info("found {} files to be scanned", files.size());
        ForkJoinTaskExecutor taskExecutor = new ForkJoinTaskExecutor();
        boolean success = true;
        for (String file : files) {
            Try<Boolean> result = taskExecutor.executeFileScan(configurationInfo, scanModeArguments, scanContext, file);
            if (result.isFailure()) {
                LOG.error("Failed to scan '{}'", file, result.getException());
                success = false;
            }
        }
        return success;
    }

    /**
     * Example: batch size 500 and factor 4 give 2000; a factor of 0 or less gives the batch size,
     * so one full part always fits; the long product with min keeps a value over Integer.MAX_VALUE
     * from overflowing the int.
     */
    private int calculateBufferSize(int batchSize) {
        long bufferSize = (long) batchSize * configurationInfo.getSignatureScanBufferSizeFactor();
        return (int) Math.min(Integer.MAX_VALUE, Math.max(batchSize, bufferSize));
    }

    /**
     * Only the class name is set, as the sender checks nothing else.
     */
    private static ClassSignature createPoisonPill() {
        ClassSignature poisonPill = new ClassSignature();
        poisonPill.setClassName(ScanUtils.SCAN_POISON_PILL_TEXT);
        return poisonPill;
    }

    private static void logMetrics(BlockingQueue<ScanMetric> metricsQueue, int partsCount, long duration) {
        // EnumMap orders the totals by the enum's declaration order in the log; values of the same
        // type are summed.
        Map<ScanMetricType, Long> totals = new EnumMap<>(ScanMetricType.class);
        List<ScanMetric> metrics = new ArrayList<>();
        // drainTo moves every metric queued so far into the list in one step.
        metricsQueue.drainTo(metrics);
        for (ScanMetric metric : metrics) {
            totals.merge(metric.getType(), metric.getValue(), Long::sum);
        }
        LOG.info("partial scan report - {}, parts: {}, total time: {} ms", totals, partsCount, duration);
    }

    /**
     * Takes the signatures off the queue until the poison pill and sends them in parts; a part with
     * no class is sent only when the scan found none, so the module still gets a build map.
     */
    private class PartsSender implements Runnable {
        private final BlockingQueue<ClassSignature> signaturesQueue;
        private final int batchSize;
        /**
         * Volatile because only the sender thread writes these; execute reads them after the join.
         */
        private volatile int partsCount = 0;
        private volatile boolean allPartsSent = true;

        PartsSender(BlockingQueue<ClassSignature> signaturesQueue, int batchSize) {
            this.signaturesQueue = signaturesQueue;
            this.batchSize = batchSize;
        }

        @Override
        public void run() {
            // Signatures are keyed by class name, so a repeated name replaces the earlier one in
            // the current part instead of growing it.
            BuildScanData batch = new BuildScanData();
            try {
                while (true) {
                    ClassSignature signature = signaturesQueue.take();
                    if (ScanUtils.SCAN_POISON_PILL_TEXT.equals(signature.getClassName())) {
                        break;
                    }
                    batch.getClassSignatures().put(signature.getClassName(), signature);
                    // Example: batch size 2 with classes A, B, C sends {A, B} at once as part 1
                    // and {C} as part 2 after the pill.
                    if (batch.getClassSignatures().size() >= batchSize) {
                        sendPart(batch);
                        batch = new BuildScanData();
                    }
                }
            } catch (InterruptedException e) {
                LOG.warn("Sending of build map parts was interrupted", e);
                // Signatures still in the current batch are not sent, and allPartsSent turns
                // false.
                allPartsSent = false;
                Thread.currentThread().interrupt();
                return;
            }
            // Example: zero signatures give one empty part 1; exactly batchSize signatures give
            // one part and no extra empty one.
            if (!batch.isEmpty() || partsCount == 0) {
                sendPart(batch);
            }
        }

        private void sendPart(BuildScanData batch) {
            // Counted before sending, so part numbers start at 1 and a rejected part still counts
            // in the total the scan end reports.
            partsCount++;
            if (!buildMappingProxy.sendPartialBuildScanData(batch, partsCount)) {
                allPartsSent = false;
            }
        }

        int getPartsCount() {
            return partsCount;
        }

        boolean isAllPartsSent() {
            return allPartsSent;
        }
    }
}
