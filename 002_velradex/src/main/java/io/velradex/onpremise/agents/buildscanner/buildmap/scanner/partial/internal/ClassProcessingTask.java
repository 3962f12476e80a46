/*
 * Scans one class file from disk. compute applies the include filters to the normalized name, plus
 * the CD-agent filter when scanning by CD agent. It then parses the file at its original path into
 * a signature and passes it to processClassSignature. The task result is true only when the
 * signature was queued.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ScanContext;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.velradex.dependencies.org.slf4j.Logger;

class ClassProcessingTask extends AbstractScanningRecursiveTask {
    private static final Logger LOG = LogFactory.getLogger(ClassProcessingTask.class);

    private final String classToProcessName;

    ClassProcessingTask(ScanConfigurationInfo scanConfigurationInfo, ScanModeArguments scanModeArguments, ScanContext aScanContext, String aClassToProcessFileName) {
        super(scanConfigurationInfo, scanModeArguments, aScanContext);
        Preconditions.checkHasText(aClassToProcessFileName, "illegal class file name: ".concat(aClassToProcessFileName));
        this.classToProcessName = aClassToProcessFileName;
    }

    @Override
    protected Try<Boolean> compute() {
        LOG.debug("processing CLASS file: " + classToProcessName);
        return Try.of(() -> {
            try {

               String filedPath = scanUtils.normalizeName(classToProcessName);
               // Filtered-out classes return false without a metric, unlike the zip-entry task,
               // which records EXCLUDED_CLASS.
               if (scanUtils.isClassIncluded(filedPath)) {
                   if (scanUtils.isScanByCdAgent() && !scanUtils.isClassIncludedForCDAgentScan(filedPath)) {
                       return false;
                   }
               } else {
                   return false;
               }
               // The stream opens the path as given, not the normalized name, which serves only
               // for filtering; try-with-resources closes it even if parsing fails.
               try (InputStream classStream = Files.newInputStream(Paths.get(classToProcessName))) {
                   ClassSignature signature = scanUtils.createSignature(classStream);
                   ClassScanResult result = processClassSignature(signature);
                   return result == ClassScanResult.ADDED;
               }
            } catch (Exception interruptedException) {
                throw new RuntimeException(interruptedException);
            }
        });
    }
}
