/*
 * Runs one scan of the build workspace and streams what it finds to two background consumers. run
 * reports agent start, then asks the build-status service whether this build was already
 * submitted, and stops if it was or if that check fails. Otherwise it shares a bounded signatures
 * queue and an unbounded metrics queue through a ScanContext. It starts a BuildMapsGimp thread and
 * a MetricsCollector thread on those queues, runs a FilesScanningTask on the common fork-join
 * pool, and then puts an end marker on each queue.
 */
package io.velradex.onpremise.agents.ftv.scanner;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildStatusData;
import io.velradex.onpremise.agents.ftv.proxies.BuildStatusServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.config.FtvScannerConfigurationCreator;
import io.velradex.onpremise.agents.ftv.scanner.config.FtvScannerDescriptorCreator;
import io.velradex.onpremise.agents.ftv.scanner.config.model.FtvScannerConfiguration;
import io.velradex.onpremise.agents.ftv.scanner.internal.BuildMapsGimp;
import io.velradex.onpremise.agents.ftv.scanner.internal.FilesScanningTask;
import io.velradex.onpremise.agents.ftv.scanner.internal.ForkJoinTaskExecutor;
import io.velradex.onpremise.agents.ftv.scanner.internal.MetricsCollector;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements a scanning service for FTV agents.<br>
 * Ftv agents call this service in order to parse application's code and build maps for classes and methods. <br>
 * The service uses fork/join model to make the scanning fast and efficient.<br>
 * The scanning is based on simple heuristic about java files (only .class and .jar files are looked for scanning).<br>
 *
 */
public class FtvForkJoinScanner implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(FtvForkJoinScanner.class);

    private final AgentEnvironment agentEnv;

    /**
     * Rejects a null environment through Assert before building anything, then wraps construction
     * in Try so that a constructor failure comes back as a failed Try instead of an exception.
     */
    public static Try<FtvForkJoinScanner> create(AgentEnvironment anAgentEnvironment) {
        LOG.debug("creating a new fork-join FTV scanner");
        Assert.notNull(anAgentEnvironment, "agent environment must not be null");
        return Try.of(() -> new FtvForkJoinScanner(anAgentEnvironment));
    }

    private FtvForkJoinScanner(AgentEnvironment newAgentEnvironment) {
        agentEnv = newAgentEnvironment;
    }

    @Override
    public void run() {
        reportStartToBackend();
        LOG.info("executing ftv code scanning");
        // The loop ends after one pass. A failed status check, an already submitted build or a
        // failed scan returns early, and a successful scan sets the interrupt flag at the bottom
        // so that this condition turns false.
        while(!Thread.currentThread().isInterrupted()) {
            Try<BuildStatusData> buildScanStatus = new BuildStatusServiceProxy(agentEnv).getBuildScanStatus();
            if (buildScanStatus.isFailure()) {
                LOG.warn("skipping the build due to scan status fetch failure: " + buildScanStatus.getException().getMessage());
                return;
            }

            if (buildScanStatus.get().isSubmitted()) {
                LOG.info("build with the same checksum was already submitted, skipping");
                return;
            }
            long start = System.currentTimeMillis();
            int bufferSize = calculateBufferSize();
            // The signatures queue is bounded by calculateBufferSize, so scanning tasks block in
            // put once it is full until the BuildMapsGimp thread takes entries. The metrics queue
            // has no bound.
            BlockingQueue<ClassSignature> signaturesQueue = new LinkedBlockingQueue<>(bufferSize);
            BlockingQueue<ScanMetric> metricsQueue = new LinkedBlockingQueue<>();
            ScanContext scanContext = new ScanContext(signaturesQueue, metricsQueue);
            //start the build and methods maps creation threads.
            new Thread(new BuildMapsGimp(agentEnv, signaturesQueue)).start();
            new Thread(new MetricsCollector(metricsQueue)).start();

            ForkJoinPool pool = ForkJoinPool.commonPool();
            FilesScanningTask task = new FilesScanningTask(agentEnv, scanContext, new ForkJoinTaskExecutor());

            //perform the actual scanning
            pool.invoke(task);
            // invoke already waits for the task to finish, so join hands back the same completed
            // result without waiting again.
            Try<Boolean> aTry = task.join();
            try {
                //signal end-of-scanning to build-maps creators and metrics collector.
                signaturesQueue.put(createPoisonPill());
                metricsQueue.put(new ScanMetric(ScanMetricType.PoisonPill, start));
            } catch (InterruptedException exc) {
                LOG.warn("scanning process termination interrupted ", exc);
            }
            // The end markers are queued before the result is checked, so the consumer threads are
            // told the scan ended even when it failed.
            if (aTry.isFailure()) {
                LOG.warn("ftv code scanning failed: " + aTry.getException().getMessage());
                return;
            }
            //re-interrupt the thread and exit (prevent infinite loop over scan process)
            Thread.currentThread().interrupt();
        }

        LOG.info("FTV code scanning accomplished");
    }

    /**
     * Returns the batch size times the factor, but falls back to the batch size when the product
     * is not larger. Batch 100 with factor 5 gives 500, factor 0 or 1 gives 100, and a product
     * that overflows to a negative number also gives 100. A batch size of zero or less passes
     * through unchanged, and LinkedBlockingQueue then rejects it as a capacity.
     */
    private int calculateBufferSize() {
        int batchSize = Integer.parseInt(agentEnv.getProperty("sl.buildMapBatchSize"));
        int signatureScanBufferSizeFactor = Integer.parseInt(agentEnv.getProperty("sl.scanSizeBufferFactor"));
        int bufferSize = batchSize * signatureScanBufferSizeFactor;
        if((bufferSize <= 0) || (bufferSize <= batchSize)){
            bufferSize = batchSize;
        }
        return bufferSize;
    }

    private ClassSignature createPoisonPill() {
        ClassSignature poisonPillSig = new ClassSignature();
        poisonPillSig.setClassName("PoisonPill");

        return poisonPillSig;
    }

    /**
     * Builds the scanner configuration, initialises the lifecycle event controller with it and
     * runs the remote configuration handler on it; only after those steps does it send the start
     * notification.
     */
    private void reportStartToBackend() {
        FtvScannerConfiguration cfg = new FtvScannerConfigurationCreator(agentEnv).create();
        AgentLifeCycle.initEventController(new FtvScannerDescriptorCreator(agentEnv), cfg);
        RemoteConfigurationHandler<FtvScannerConfiguration> cfgHandler = new RemoteConfigurationHandler<>(cfg);
        cfgHandler.execute();
        AgentLifeCycle.notifyStart(false);
    }
}
