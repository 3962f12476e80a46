package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.utils.FilesScannerUtils;
import io.velradex.onpremise.agents.commons.utils.Try;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

/**
 * Runs the scanning tasks in the fork-join pool. A task started from inside the pool runs in the
 * calling worker, so the tasks of one scan never run at the same time (the scan context is not
 * thread-safe); the build map parts are sent by another thread while the scan goes on.
 */
public class ForkJoinTaskExecutor {

    public Try<Boolean> execute(AbstractScanningRecursiveTask task) {
        if (ForkJoinTask.inForkJoinPool()) {
            return task.invoke();
        }
        // Blocks the caller until the task ends and returns its Try, a failure included.
        return ForkJoinPool.commonPool().invoke(task);
    }

    /**
     * Scans one build file: a class file, or a jar, war or ear.
     *
     * @return a successful false for a file of another kind.
     */
    public Try<Boolean> executeFileScan(ScanConfigurationInfo scanConfigurationInfo, ScanModeArguments scanModeArguments,
                                        ScanContext scanContext, String filePath) {
        // The path is lower-cased before the suffix test; entry names inside archives
        // (JarScanningTask) are matched as they are.
        if (filePath.toLowerCase().endsWith(ScanUtils.CLASS_SUFFIX)) {
            return execute(new ClassProcessingTask(scanConfigurationInfo, scanModeArguments, scanContext, filePath));
        }
        if (FilesScannerUtils.isJavaArchive(filePath)) {
            // Passes this executor on, so nested archives run their tasks the same way.
            return execute(new JarScanningTask(scanConfigurationInfo, scanModeArguments, scanContext, filePath, this));
        }
        return Try.success(false);
    }
}
