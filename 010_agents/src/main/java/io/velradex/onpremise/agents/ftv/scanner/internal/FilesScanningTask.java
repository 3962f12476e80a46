/*
 * Root fork-join task of the scan. It walks the workspace tree with no depth limit, following
 * symbolic links, and keeps the paths that ScanUtils.fileFilter accepts. Paths ending in the class
 * suffix become ClassProcessingTask subtasks; every other accepted path is treated as a jar and
 * becomes a JarScanningTask unless that jar is excluded. Subtasks run through the shared
 * ForkJoinTaskExecutor, and their Try results are folded into one.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Main scanning task, scans build workspace for java files (class files and jar files).<br>
 * This task adds subtasks into thread pool and waits for their results.<br>
 */
public class FilesScanningTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(FilesScanningTask.class);

    private final ForkJoinTaskExecutor taskExecutor;

    public FilesScanningTask(AgentEnvironment anAgentEnv, ScanContext aScanContext, ForkJoinTaskExecutor taskExecutor) {
        super(anAgentEnv, aScanContext);
        this.taskExecutor = taskExecutor;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.info("launching a file-scanning task");
        //Go over build workspace and scan each interesting file
        //(according to ScanUtils.fileFilter logic)
        Path workspace = Paths.get(this.workspace);
        LOG.debug("Workspace PATH: " + workspace);
        // The stream holds open directory handles, so try-with-resources closes it. An IOException
        // from starting the walk is returned as a failed Try rather than thrown.
        try (Stream<Path> paths = Files.find(workspace, Integer.MAX_VALUE, scanUtils::fileFilter, FileVisitOption.FOLLOW_LINKS)) {
            // The fold starts from a success of true and combines each subtask's result into it
            // with Try.reduce.
            return (Try<Boolean>) paths
                    .map(Path::toString)
                    .map(fileNamePath -> fileNamePath.endsWith(ScanUtils.CLASS_SUFFIX)?processClass(fileNamePath):processJar(fileNamePath))
                    .reduce(Try.success(true), Try::reduce);
        } catch (IOException ioe) {
            return Try.failure(new RuntimeException(ioe));
        }
    }

    Try<Boolean> processClass(String fileName) {
        LOG.debug("scheduling new class-processing task for file: " + fileName);
        ClassProcessingTask task = new ClassProcessingTask(agentEnv, scanContext, fileName);

        return taskExecutor.execute(task);
    }

    Try<Boolean> processJar(String fileNamePath) {
        if(scanUtils.isJarExcluded(fileNamePath)){
            LOG.debug("skipping black-listed jar: " + fileNamePath );
            // An excluded jar counts as a success, so skipping it never makes the overall scan
            // result fail.
            return Try.success(true);
        }

        LOG.debug("scheduling new jar-processing task for file: " + fileNamePath);
        JarScanningTask task = new JarScanningTask(agentEnv, scanContext, fileNamePath, taskExecutor);

        return taskExecutor.execute(task);
    }
}
