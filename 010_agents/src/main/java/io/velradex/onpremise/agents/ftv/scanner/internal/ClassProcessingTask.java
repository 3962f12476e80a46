package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetric;
import io.velradex.onpremise.agents.ftv.scanner.metrics.ScanMetricType;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A recursive ftv scanning task used for .class files.<br>
 * Each file representation is called in a separate task and results in a class signature to be created.<br>
 * Ftv adaptor further takes these signatures for processing.<br>
 *
 * The workspace structure is scanned and related class files are processed by this task.
 */
public class ClassProcessingTask extends AbstractScanningRecursiveTask {

    private static final Logger LOG = LogFactory.getLogger(ClassProcessingTask.class);

    private final String clasToProcessName;

    /**
     * The name must contain text. A null or empty name is refused before it is stored.
     */
    public ClassProcessingTask(
            AgentEnvironment anAgentEnv,
            ScanContext aScanContext,
            String aClassToProcessFileName
    ) {
        super(anAgentEnv, aScanContext);
        Assert.hasText(aClassToProcessFileName, "illegal class file name: ".concat(aClassToProcessFileName));
        this.clasToProcessName = aClassToProcessFileName;
    }

    @Override
    protected Try<Boolean> compute() {
        // Any exception, including an interrupt while waiting on a full queue, is wrapped and
        // turns into a failed Try.
        LOG.debug("processing CLASS file: " + clasToProcessName);
        return Try.of(() -> {
            try {
                String filedPath = scanUtils.normalizeName(clasToProcessName);
                // Classes that the include filter rejects yield false, which is not counted as a
                // failure.
                if (scanUtils.isIncluded(filedPath)) {
                    try (InputStream classStream = Files.newInputStream(Paths.get(clasToProcessName))) {
                        ClassSignature signature = scanUtils.createSignature(classStream);
                        // Metrics are queued before the signature, so a class is counted even if
                        // the signatures put blocks.
                        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Class, 1L));
                        scanContext.getMetricsQueue().put(new ScanMetric(ScanMetricType.Method, signature.getMethods().size()));
                        scanContext.getSignaturesQueue().put(signature);
                        return true;
                    }
                }
            } catch (Exception interruptedException) {
                throw new RuntimeException(interruptedException);
            }

            return false;
        });
    }
}
