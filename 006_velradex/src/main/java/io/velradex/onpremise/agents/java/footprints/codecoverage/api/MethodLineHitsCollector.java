/*
 * Collects, for each method key, the set of distinct line numbers hit, and lets a reader drain
 * them. All three methods synchronize on the instance, so recording, draining and clearing never
 * interleave.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MethodLineHitsCollector {

    private final Map<String, Set<Integer>> methodLinesMap;



    public MethodLineHitsCollector() {
        this.methodLinesMap = new HashMap<>();
    }

    public synchronized void addMethodLineHit(String methodUniqueId, int lineNumber) {

        methodLinesMap.computeIfAbsent(methodUniqueId, value -> new HashSet<>()).add(lineNumber);

    }

    public synchronized Map<String, Set<Integer>> getMethodLinesAndClear() {
        // The live sets are returned and fresh empty ones are put in their place, so keys are
        // never removed: a method drained once shows up in the next drain with an empty set if it
        // had no new hits.
        Map<String, Set<Integer>> actualMethodLineHits = new LinkedHashMap<>();

        methodLinesMap.forEach((methodName, hitsArray) -> {
            actualMethodLineHits.put(methodName, hitsArray);
            methodLinesMap.replace(methodName, new HashSet<>());
        });

        return actualMethodLineHits;
    }

    /**
     * Synchronized, like the other methods, so it does not run alongside addMethodLineHit.
     */
    public synchronized void clearHits() {
        methodLinesMap.forEach((methodName, hitsArray) -> {
            methodLinesMap.replace(methodName, new HashSet<>());
        });
    }
}
