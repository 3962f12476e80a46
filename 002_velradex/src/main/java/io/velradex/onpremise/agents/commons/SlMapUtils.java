package io.velradex.onpremise.agents.commons;

import java.util.LinkedHashMap;
import java.util.Map;

public class SlMapUtils {

    /**
     * Flattens nested maps of any depth into dotted keys: {a: {b: 1}, c: 2} gives {a.b: 1, c: 2}.
     * Other values (lists included) are kept as they are.
     */
    public static Map<String, Object> toFlatMap(Map<String, Object> map) {
        // LinkedHashMap keeps the input's iteration order, so the flat keys come out in the order
        // they were met.
        Map<String, Object> flatMap = new LinkedHashMap<>();
        if (map != null) {
            addFlat("", map, flatMap);
        }
        return flatMap;
    }

    @SuppressWarnings("unchecked")
    private static void addFlat(String prefix, Map<String, Object> map, Map<String, Object> flatMap) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = prefix + entry.getKey();
            if (entry.getValue() instanceof Map) {
                // Nested keys get a trailing dot as prefix, so {a: {b: {c: 1}}} yields "a.b.c" at
                // any depth.
                addFlat(key + ".", (Map<String, Object>) entry.getValue(), flatMap);
            } else {
                // A key met later overwrites an equal one, e.g. a literal "a.b" key next to {a:
                // {b: ...}}.
                flatMap.put(key, entry.getValue());
            }
        }
    }
}
