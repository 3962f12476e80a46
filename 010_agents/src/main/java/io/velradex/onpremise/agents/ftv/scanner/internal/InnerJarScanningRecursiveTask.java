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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A recursive ftv scanning task used for jar files embedded in a jar (e.g. BOOT-INF/lib/*.jar).<br>
 * The embedded jar is read as a stream: its class files result in class signatures, and the archives
 * embedded in it are copied to a temporary file and scanned by a {@link JarScanningTask}.
 */
public class InnerJarScanningRecursiveTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(InnerJarScanningRecursiveTask.class);

    /**
     * Owned by the parent JarScanningTask, which keeps it open until this task has finished.
     */
    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;
    private final ForkJoinTaskExecutor taskExecutor;

    public InnerJarScanningRecursiveTask(
            AgentEnvironment anAgentEnv,
            ScanContext aScanContext,
            ZipFile aParentZipFile,
            ZipEntry aZipEntry,
            ForkJoinTaskExecutor taskExecutor
    ) {
        super(anAgentEnv, aScanContext);
        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing inner JAR file: " + zipEntry.getName() + " located in '" + parentZipFile.getName() + "'");
        return Try.of(() -> {
            // Closing the JarInputStream closes only the entry's stream; parentZipFile stays open
            // for its owner.
            try (JarInputStream jarStream = new JarInputStream(parentZipFile.getInputStream(zipEntry))) {
                // The jar is counted as soon as it opens, before any entry is read, even if
                // reading fails later.
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Jar, 1L));
                boolean success = true;
                JarEntry jarEntry;
                while ((jarEntry = jarStream.getNextJarEntry()) != null) {
                    String entryName = jarEntry.getName();
                    if (jarEntry.isDirectory()) {
                        continue;
                    }
                    // Entries come in stream order. The helpers read the current entry from
                    // jarStream, and getNextJarEntry then moves past whatever they left.
                    if (ScanUtils.isClassSuffix(entryName)) {
                        processClass(entryName, jarStream);
                    } else if (ScanUtils.isJavaArchiveSuffix(entryName) && !scanUtils.isEmbeddedJarExcluded(entryName)) {
                        // &= does not short-circuit, so archives after a failed one are still
                        // scanned, but the jar's result stays false.
                        success &= processEmbeddedArchive(entryName, jarStream);
                    }
                }
                return success;
            }
        });
    }

    /**
     * Reads the current entry of the stream; excluded classes are skipped.
     */
    private void processClass(String entryName, InputStream classStream) throws InterruptedException {
        if (!scanUtils.isIncluded(scanUtils.normalizeName(entryName))) {
            return;
        }
        // classStream is the jar stream itself, so closing it here would end the whole inner jar's
        // scan.
        ClassSignature signature = scanUtils.createSignature(classStream);
        // put waits while a queue is full; the signatures queue is drained by BuildMapsGimp.
        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Class, 1L));
        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Method, signature.getMethods().size()));
        scanContext.getSignaturesQueue().put(signature);
    }

    /**
     * The archive is scanned from a temporary copy, deleted once its scan is done.
     */
    private boolean processEmbeddedArchive(String entryName, InputStream archiveStream) throws IOException {
        // The temp name keeps the archive's file name. Example: "BOOT-INF/lib/a.jar" gives
        // sl-ftv-<random>-a.jar, and a name with no '/' is kept whole.
        Path tempFile = Files.createTempFile("sl-ftv-", "-" + entryName.substring(entryName.lastIndexOf('/') + 1));
        try {
            // REPLACE_EXISTING is needed because createTempFile has already created the file. The
            // copy reads only the current entry, so the stream is left at the next one.
            Files.copy(archiveStream, tempFile, StandardCopyOption.REPLACE_EXISTING);
            LOG.debug("scheduling new jar-processing task for file: " + entryName + " (temp: " + tempFile + ")");
            // Runs in this thread (see ForkJoinTaskExecutor), so the temp file exists for the
            // whole nested scan.
            return taskExecutor.execute(new JarScanningTask(agentEnv, scanContext, tempFile.toString(), taskExecutor)).isSuccess();
        } finally {
            // The temp file is deleted on every path, including when the nested scan throws.
            Files.deleteIfExists(tempFile);
        }
    }
}
