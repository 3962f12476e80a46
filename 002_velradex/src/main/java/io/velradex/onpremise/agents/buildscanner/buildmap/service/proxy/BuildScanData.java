package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The result of scanning build files: class name to class signature, and the sources folder the
 * Groovy classes were matched against (null when none was usable).
 */
@Data
@NoArgsConstructor
public class BuildScanData {
    /**
     * Insertion order is kept, so classes come out in the order they were added.
     */
    private Map<String, ClassSignature> classSignatures = new LinkedHashMap<>();
    private String sourcesDirectory;

    /**
     * Empty means no class was mapped, whatever sourcesDirectory holds.
     */
    public boolean isEmpty() {
        return classSignatures.isEmpty();
    }
}
