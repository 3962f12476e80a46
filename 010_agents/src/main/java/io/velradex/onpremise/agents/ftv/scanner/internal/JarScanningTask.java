/*
 * Scans one jar on disk. It opens the jar as a ZipFile, records one jar metric, and hands each
 * entry whose name has a class or jar suffix to a subtask through the shared executor. Class
 * entries become InnerClassProcessingTask and embedded jars that are not excluded become
 * InnerJarScanningRecursiveTask, both reading from the same open ZipFile. The jar yields true only
 * when no entry's result is a failure.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * A recursive ftv scanning task used for .jar files.<br>
 * Each file representation is called in a separate task and results in a class signature to be created or additional jar file.<br>
 * .Class files results in class or method signatures creation, additional jar files results in additional jar processing.<br>
 *
 * The workspace structure is scanned and related jar files are processed by this task.
 */
public class JarScanningTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(JarScanningTask.class);

    private final String jarPath;
    private final ForkJoinTaskExecutor taskExecutor;

    public JarScanningTask(
            AgentEnvironment anAgentEnv,
            ScanContext aScanContext,
            String aJarPath,
            ForkJoinTaskExecutor taskExecutor
    ) {
        super(anAgentEnv, aScanContext);
        this.jarPath = aJarPath;
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing JAR file: " + jarPath);
        return Try.of(() -> {
            // The ZipFile is closed when this block ends, and a closed ZipFile can no longer be
            // read. For that reason processFile is called for every entry inside the block.
            try (ZipFile zipFile = new ZipFile(jarPath)) {
                scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Jar, 1L));
                // Collecting into a list first runs processFile for every entry. Calling noneMatch
                // on the mapped stream alone would stop at the first failure and leave the
                // remaining entries unscanned.
                return zipFile
                        .stream()
                        .filter(zipEntry -> ScanUtils.isClassOrJarSuffix(zipEntry.getName()))
                        .map(zipEntry -> processFile(zipFile, zipEntry))
                        .collect(Collectors.toList())
                        .stream()
                        .noneMatch(Try::isFailure);
            } catch (IOException ioe) {
                // A ZipException whose message contains the word empty is treated as a successful
                // scan with nothing to do. Any other IOException, and an interrupt while queuing
                // the jar metric, fails the task.
                if(ioe instanceof ZipException && ioe.getMessage().contains("empty")){
                    return true;
                }
                throw new RuntimeException(ioe);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Picks a subtask by suffix: class entries get a class task, and jar entries get an inner-jar
     * task unless the embedded jar is excluded. An entry that matches neither branch, such as an
     * excluded embedded jar, is logged as not processed and counts as a success.
     */
    Try<Boolean> processFile(ZipFile parentZipFile, ZipEntry zipEntry) {
        AbstractScanningRecursiveTask task = null;
        if (ScanUtils.isClassSuffix(zipEntry.getName())){
            task = createProcessClassTask(parentZipFile, zipEntry);
        } else if(ScanUtils.isJavaArchiveSuffix(zipEntry.getName()) && shouldProcessJarFile(zipEntry.getName())) {
            task = createProcessInnerJarTask(parentZipFile, zipEntry);
        }

        if (task == null) {
            LOG.warn("The file entry '" + zipEntry.getName() + "' located in '" + parentZipFile.getName() + "' was not processed");
        }

        return task == null?Try.success(true):taskExecutor.execute(task);
    }

    AbstractScanningRecursiveTask createProcessClassTask(ZipFile parentZipFile, ZipEntry zipEntry) {
        LOG.debug("scheduling new inner-class-processing task for file: " + zipEntry.getName());
        return new InnerClassProcessingTask(agentEnv, scanContext, parentZipFile, zipEntry);
    }

    AbstractScanningRecursiveTask createProcessInnerJarTask(ZipFile parentZipFile, ZipEntry zipEntry) {
        LOG.debug("scheduling new inner-jar-processing task for file: " + zipEntry.getName());
        return new InnerJarScanningRecursiveTask(agentEnv, scanContext, parentZipFile, zipEntry, taskExecutor);
    }

    private boolean shouldProcessJarFile(String filenamePath) {
        if(scanUtils.isEmbeddedJarExcluded(filenamePath)){
            LOG.debug("skipping black-listed jar: " + filenamePath );
            return false;
        }
        return true;
    }
}
