/*
 * Turns one class entry of an open jar into a class signature. The entry name is normalised and
 * checked against the include rules; an included entry is read straight from the parent ZipFile
 * and parsed by ScanUtils. The task then puts one class metric, one method metric holding the
 * method count, and the signature onto the shared queues, and yields true. An excluded entry
 * yields false.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A recursive ftv scanning task used for .class files located inside jars.<br>
 * Each file representation is called in a separate task and results in a class signature to be created.<br>
 * Ftv adaptor further takes these signatures for processing.<br>
 */
public class InnerClassProcessingTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(InnerClassProcessingTask.class);

    /**
     * The ZipFile is shared with the task that created this one and is not closed here, so it must
     * still be open when compute runs.
     */
    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;

    public InnerClassProcessingTask(
            AgentEnvironment anAgentEnv,
            ScanContext aScanContext,
            ZipFile aParentZipFile,
            ZipEntry aZipEntry
    ) {
        super(anAgentEnv, aScanContext);
        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing CLASS file: " + zipEntry.getName());
        return Try.of(() -> {
            String filedPath = scanUtils.normalizeName(zipEntry.getName());
            if (scanUtils.isIncluded(filedPath)) {
                try {
                    try (InputStream classStream = parentZipFile.getInputStream(zipEntry)) {
                        ClassSignature signature = scanUtils.createSignature(classStream);
                        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Class, 1L));
                        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Method, signature.getMethods().size()));
                        // The signatures queue is bounded, so put waits here while it is full. An
                        // interrupt during that wait is rethrown unchecked, and so is any read or
                        // parse IOException.
                        scanContext.getSignaturesQueue().put(signature);
                        return true;
                    }
                } catch (IOException | InterruptedException ioe) {
                    throw new RuntimeException(ioe);
                }
            }
            return false;
        });
    }
}
