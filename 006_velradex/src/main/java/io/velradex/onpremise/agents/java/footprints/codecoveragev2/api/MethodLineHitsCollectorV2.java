/*
 * Collects the distinct lines hit for each method id under the instance lock, and each read hands
 * back the sets it has gathered.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MethodLineHitsCollectorV2 {

    private final Map<String, Set<Integer>> methodLinesMap = new HashMap<>();

    public synchronized void addMethodLineHit(String methodUniqueId, int lineNumber) {
        Set<Integer> lines = methodLinesMap.computeIfAbsent(methodUniqueId, value -> new HashSet<>());
        lines.add(lineNumber);
    }

    // Returns the current method lines (as collected) and resets each method's lines to an empty set
    public synchronized Map<String, Set<Integer>> getMethodLines() {
        Map<String, Set<Integer>> actualMethodLineHits = new LinkedHashMap<>();
        methodLinesMap.forEach((methodName, hitsArray) -> {
            actualMethodLineHits.put(methodName, hitsArray);
            // Each method gets a fresh set, so the set returned to the caller is no longer written
            // to. Keys stay in the map, so a method with no new hits comes back with an empty set.
            methodLinesMap.replace(methodName, new HashSet<>());
        });
        return actualMethodLineHits;
    }

}
