package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.proxies.BuildScanDataServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.proxies.ScanEndServiceProxy;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.BlockingQueue;

/**
 * Consumer of the fork-join scan: takes the class signatures off the queue until the poison pill and
 * sends them as numbered parts of the build map (sl.buildMapBatchSize classes each, parts counted
 * from 1), then reports the scan end with the number of parts sent.
 */
public class BuildMapsGimp implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(BuildMapsGimp.class);

    private final AgentEnvironment agentEnv;
    private final BlockingQueue<ClassSignature> signaturesQueue;
    private final BuildScanDataServiceProxy buildScanDataProxy;
    /**
     * Counts every part it tried to send, failed ones included; this is the count the scan end
     * reports.
     */
    private int partNum = 0;
    /**
     * Starts true. A failed part or an interruption sets it to false, and it never turns back to
     * true.
     */
    private boolean allPartsSent = true;

    public BuildMapsGimp(AgentEnvironment agentEnv, BlockingQueue<ClassSignature> signaturesQueue) {
        this.agentEnv = agentEnv;
        this.signaturesQueue = signaturesQueue;
        this.buildScanDataProxy = new BuildScanDataServiceProxy(agentEnv);
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // This is outside the try: a missing or non-numeric value throws before anything is sent,
        // and no scan end is reported.
        int batchSize = Integer.parseInt(agentEnv.getProperty("sl.buildMapBatchSize"));
        BuildScanData batch = new BuildScanData();
        try {
            while (true) {
                ClassSignature signature = signaturesQueue.take();
                // The pill only marks the end of the queue and is never added to a part.
                if (ScanUtils.SCAN_POISON_PILL_TEXT.equals(signature.getClassName())) {
                    break;
                }
                addToBatch(batch, signature);
                // The size counts distinct class names after merging. Example: a batch size of 500
                // and 1,200 classes give parts 500, 500 and 200, so partNum is 3. A size of 0 or
                // less sends each class on its own.
                if (batch.getClassSignatures().size() >= batchSize) {
                    sendPart(batch);
                    // Uses a new object, so the part just sent is never changed afterwards.
                    batch = new BuildScanData();
                }
            }
            // An empty scan sends no part: the backend refuses build maps without classes.
            if (!batch.isEmpty()) {
                sendPart(batch);
            }
        } catch (InterruptedException e) {
            LOG.warn("build map creation interrupted, the scan is reported as failed", e);
            allPartsSent = false;
            // Restores the interrupt flag after take() cleared it; the scan end below is still
            // sent with the parts counted so far.
            Thread.currentThread().interrupt();
        }
        new ScanEndServiceProxy(agentEnv).sendScanEndStatus(allPartsSent, partNum, System.currentTimeMillis() - start);
        LOG.info("build map sent in " + partNum + " parts" + (allPartsSent ? "" : ", some of them failed"));
    }

    /**
     * Signatures of the same class name within one part are merged into the first one.
     */
    private static void addToBatch(BuildScanData batch, ClassSignature signature) {
        // The first signature seen for a name stays in the map and absorbs the methods and lines
        // of the later ones.
        ClassSignature existing = batch.getClassSignatures().putIfAbsent(signature.getClassName(), signature);
        if (existing != null) {
            existing.addMethods(signature.getMethods());
            existing.getLines().addAll(signature.getLines());
        }
    }

    private void sendPart(BuildScanData batch) {
        partNum++;
        Try<Boolean> result = buildScanDataProxy.sendBuildScanData(batch, partNum);
        // A failure and a false result both mark the scan as incomplete; later parts are still
        // sent.
        if (result.isFailure() || !result.get()) {
            LOG.error("failed to send build map part " + partNum
                    + (result.isFailure() ? ": " + result.getException().getMessage() : ""));
            allPartsSent = false;
        }
    }
}
