package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics.ScanMetric;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ScanContext {

    private final BlockingQueue<ClassSignature> signaturesQueue;
    private final BlockingQueue<ScanMetric> metricsQueue;

    /**
     * A concurrent set shared by every task using this context; it is safe for access from concurrent tasks.
     */
    private final Set<String> classNamesAlreadyScanned = ConcurrentHashMap.newKeySet();

    public void addMetric(ScanMetric scanMetric) {
        try {
            metricsQueue.put(scanMetric);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so a blocked put on a full queue ends the
            // caller instead of dropping the metric.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true if the class was already inspected, and marks it as inspected otherwise.
     * Such duplication might occur when the same classes exist more than once on the disk.
     * */
    public boolean isClassNameScanned(String className) {
        // Set.add returns false when the name is already present, so the first caller for a name
        // gets false and later callers get true.
        boolean wasNotScannedYet = classNamesAlreadyScanned.add(className);
        return !wasNotScannedYet;
    }



}
