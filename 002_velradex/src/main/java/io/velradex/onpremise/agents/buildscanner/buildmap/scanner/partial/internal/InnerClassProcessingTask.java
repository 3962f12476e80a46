/*
 * Scans a single class entry of an already opened zip or jar. compute filters on the normalized
 * entry name and opens only that entry's stream from the parent ZipFile. It then builds the
 * signature and hands it to processClassSignature; the result is true only when the signature was
 * queued. The task closes the entry stream but not the ZipFile, so the parent archive must stay
 * open until the task finishes.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetricType;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.velradex.dependencies.org.slf4j.Logger;

class InnerClassProcessingTask extends AbstractScanningRecursiveTask {
    private static final Logger LOG = LogFactory.getLogger(InnerClassProcessingTask.class);

    private final ZipFile parentZipFile;
    private final ZipEntry zipEntry;

    InnerClassProcessingTask(ScanConfigurationInfo scanConfigurationInfo,
                             ScanModeArguments scanModeArguments,
                             ScanContext aScanContext,
                             ZipFile aParentZipFile,
                             ZipEntry aZipEntry)
    {
        super(scanConfigurationInfo, scanModeArguments, aScanContext);
        this.parentZipFile = aParentZipFile;
        this.zipEntry = aZipEntry;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing CLASS file: " + zipEntry.getName());
        return Try.of(() -> {
            String filedPath = scanUtils.normalizeName(zipEntry.getName());

            if (!scanUtils.isClassIncluded(filedPath)) {
                // Exclusions are counted here through addMetric, which turns an interrupt into a
                // RuntimeException.
                scanContext.addMetric(new ScanMetric(ScanMetricType.EXCLUDED_CLASS, 1L));
                return false;
            }
            try (InputStream classStream = parentZipFile.getInputStream(zipEntry)) {
                ClassSignature signature = scanUtils.createSignature(classStream);
                ClassScanResult result = processClassSignature(signature);
                return result == ClassScanResult.ADDED;
            } catch (IOException | InterruptedException ioe) {
                throw new RuntimeException(ioe);
            }
        });
    }
}
