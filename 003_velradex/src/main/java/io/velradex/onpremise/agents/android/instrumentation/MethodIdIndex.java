/*
 * Maps integer runtime ids to MethodId entries and flattens them into a list of {uniqueId,
 * filePath} pairs whose list position equals the id. Indexes filled separately can be merged into
 * one before conversion.
 */
package io.velradex.onpremise.agents.android.instrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodIdIndex {
    private Map<Integer, MethodId> index = new HashMap<>();

    public void merge(MethodIdIndex methodIdIndex) {
        // On a duplicate id the entry from the merged index replaces the one already here.
        index.putAll(methodIdIndex.index);
    }

    public void addToIndex(Integer index, String uniqueId, String filePath) {
        this.index.put(index, new MethodId(uniqueId, filePath));
    }

    public List<String[]> convertToList() {
        List<String[]> result = new ArrayList<>(index.size());
        // Ids must be exactly 0 to size-1: with entries {0, 1, 3} the size is 3, so id 2 is
        // missing and the loop throws.
        for (int i = 0; i < index.size(); i++) {
            if (!index.containsKey(i)) {
                throw new IllegalStateException("error while generating method data provider, missing entry for method runtime id: " + i);
            }

            MethodId methodId = index.get(i);
            String[] element = new String[]{methodId.getUniqueId(), methodId.getFilePath()};
            // Inserting at position i keeps the list order equal to the id order.
            result.add(i, element);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Entries come out in HashMap iteration order, one "id -> uniqueId" per line.
        for (Map.Entry<Integer, MethodId> e : index.entrySet()) {
            builder.append(String.format("%s -> %s", e.getKey(), e.getValue().uniqueId)).append("\n");
        }
        return builder.toString();
    }

    public String getUniqueId(Integer index) {
        // An id with no entry makes get return null, so the call on it throws
        // NullPointerException.
        return this.index.get(index).getUniqueId();
    }
}
