/*
 * Scans a jar nested inside another archive without extracting it first. compute streams the
 * nested entry through a JarInputStream, counts one JAR metric, and walks its entries in order.
 * Included class files are parsed and passed to processClassSignature. Archives found further
 * inside are copied to a temp file and handed to a new JarScanningTask through the shared
 * ForkJoinTaskExecutor. Directories and other entries are skipped, and the task returns true
 * whenever the walk finishes, however many classes were queued.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.velradex.dependencies.org.slf4j.Logger;

class InnerJarScanningRecursiveTask extends AbstractScanningRecursiveTask {
    private static final Logger LOG = LogFactory.getLogger(InnerJarScanningRecursiveTask.class);

    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;
    private final ForkJoinTaskExecutor taskExecutor;

    InnerJarScanningRecursiveTask(ScanConfigurationInfo scanConfigurationInfo,
                                  ScanModeArguments scanModeArguments,
                                  ScanContext aScanContext,
                                  ZipFile aParentZipFile,
                                  ZipEntry aZipEntry,
                                  ForkJoinTaskExecutor taskExecutor) {

        super(scanConfigurationInfo, scanModeArguments, aScanContext);
        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing JAR file: '{}' from file: {}", zipEntry, parentZipFile.getName());
        return Try.of(() -> {
            // Entries must be read in sequence: after getNextJarEntry the stream sits at that
            // entry's data and stops at its end, which lets createSignature and Files.copy consume
            // exactly one entry.
            try (JarInputStream is = new JarInputStream(parentZipFile.getInputStream(zipEntry))) {

                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.JAR, 1L));

                JarEntry jarEntry;
                while ((jarEntry = is.getNextJarEntry()) != null) {
                    if (jarEntry.isDirectory()) {
                        continue;
                    }

                    String fileName = jarEntry.getName();

                    if (fileName.endsWith(ScanUtils.CLASS_SUFFIX)) {
                        // The raw entry name is checked here, while the single-class tasks
                        // normalize the name first.
                        if (scanUtils.isClassIncluded(fileName)) {
                            LOG.debug("processing class file: '{}' from jar: {}", fileName, zipEntry);
                            ClassSignature signature = scanUtils.createSignature(is);
                            processClassSignature(signature);
                        }
                    } else if (FilesScannerUtils.isJavaArchive(fileName)) {
                        LOG.debug("processing inner JAR file: '{}' from parent jar: {}", zipEntry, parentZipFile.getName());
                        Path tempFile = generateTemporaryFileName();
                        // The random UUID in the name keeps concurrent tasks from colliding, since
                        // Files.copy throws if the target already exists. An empty nested archive
                        // copies 0 bytes and gets no task.
                        long bytesWritten = Files.copy(is, tempFile);

                        if(bytesWritten > 0) {
                            createJarScanningTask(tempFile.toString());
                        }
                    }
                }
            } catch (IOException | InterruptedException ioe) {
                LOG.warn("Unexpected inner JAR processing issue: {}", ioe.getMessage());
                throw new RuntimeException(ioe);
            }
            return true;
        });
    }

    private static Path generateTemporaryFileName() {
        // The name is sl-cd-build-tmp- followed by a random UUID and .zip, placed in the directory
        // given by java.io.tmpdir.
        return Paths.get(System.getProperty("java.io.tmpdir"), "sl-cd-build-tmp-" + UUID.randomUUID() + ".zip");
    }

    private Try<Boolean> createJarScanningTask(String fileNamePath) {
        LOG.debug("scheduling new inner jar-processing task for file: {} / {} (temp: {}) ",
                this.parentZipFile, this.zipEntry, fileNamePath);

        JarScanningTask task = new JarScanningTask(scanConfigurationInfo, scanModeArguments, scanContext, fileNamePath, taskExecutor);
        // Schedules the nested scan through the shared executor, so the new task works on the same
        // ScanContext and duplicate set.
        return taskExecutor.execute(task);
    }

}
