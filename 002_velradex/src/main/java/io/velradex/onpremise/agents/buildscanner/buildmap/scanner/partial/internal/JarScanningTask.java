/*
 * Opens an archive with ZipFile and walks its entries in order, making a class task for each
 * '.class' entry and a nested-archive task for each archive entry, each run through the shared
 * executor. The open ZipFile is handed to those tasks and closed when the walk ends, so they must
 * finish within this call; the executor runs them synchronously. One JAR metric is queued per
 * archive that opens.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Scans a jar, war or ear file: each class entry, and each nested archive entry, through its own task.
 */
public class JarScanningTask extends AbstractScanningRecursiveTask {
    private static final Logger LOG = LogFactory.getLogger(JarScanningTask.class);

    private final String jarPath;
    private final ForkJoinTaskExecutor taskExecutor;

    public JarScanningTask(ScanConfigurationInfo scanConfigurationInfo, ScanModeArguments scanModeArguments,
                           ScanContext scanContext, String jarPath, ForkJoinTaskExecutor taskExecutor) {
        super(scanConfigurationInfo, scanModeArguments, scanContext);
        this.jarPath = jarPath;
        this.taskExecutor = taskExecutor;
    }

    /**
     * @return a failure when the archive cannot be read (an empty archive is not a failure), else
     * whether all its entries were handled without failure.
     */
    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing JAR file: {}", jarPath);
        return Try.of(() -> {
            try (ZipFile zipFile = new ZipFile(jarPath)) {
                // Counted as soon as the archive opens, before any entry is read.
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.JAR, 1L));
                boolean allHandled = true;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Directories hold nothing to scan; entries that are neither classes nor
                    // archives get no task and do not change the result.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    AbstractScanningRecursiveTask task = null;
                    if (entry.getName().endsWith(ScanUtils.CLASS_SUFFIX)) {
                        task = new InnerClassProcessingTask(scanConfigurationInfo, scanModeArguments, scanContext, zipFile, entry);
                    } else if (FilesScannerUtils.isJavaArchive(entry.getName())) {
                        task = new InnerJarScanningRecursiveTask(scanConfigurationInfo, scanModeArguments, scanContext, zipFile, entry, taskExecutor);
                    }
                    // A failing entry makes the result false, but the walk goes on with the
                    // remaining entries.
                    if (task != null && taskExecutor.execute(task).isFailure()) {
                        allHandled = false;
                    }
                }
                return allHandled;
            } catch (ZipException e) {
                // A ZipException whose message mentions 'empty' counts as success with nothing
                // scanned; any other zip error, an I/O error or an interrupted metrics put is
                // rethrown as a RuntimeException and becomes the Try's failure.
                if (e.getMessage() != null && e.getMessage().contains("empty")) {
                    return true;
                }
                throw new RuntimeException(e);
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
