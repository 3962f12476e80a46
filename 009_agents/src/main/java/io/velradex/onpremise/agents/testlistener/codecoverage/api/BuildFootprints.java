/*
 * Merges coverage chunks for one build and module into a single record: each addFootprints or
 * addLineFootprints call appends the chunk's entries to the stored list and adds the chunk's
 * estimated size to a running total. Build identity fields and the thread/test maps are set
 * through Lombok-generated setters.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Data
public class BuildFootprints {

    private String appName;
    private String moduleName;
    private String uniqueModuleId;
    private String build;
    private String branch;
    private String buildSessionId;
    /**
     * A running sum of the chunks' own estimates, not computed from the list contents.
     */
    private int estimatedSize;
    private ArrayList<Footprint> footprints;
    private List<LineData> lineFootprints;
    private Map<Long, String> threadIdToTestIdentifier;
    private Map<String, Long> testIdentifierToThreadId;

    public void addFootprints(FootprintsChunk chunkData)
    {
        // The chunk's list must really be an ArrayList, or this cast throws ClassCastException; a
        // null list is taken as is on the first call and is skipped on later calls.
        ArrayList<Footprint> newFootprints = (ArrayList<Footprint>) chunkData.getFootprints();
        // On the first call the chunk's own list becomes the stored list, so later chunks are
        // appended into that same object.
        if (footprints == null) {
            footprints = newFootprints;
        } else if (newFootprints != null) {
            footprints.addAll(newFootprints);
        }
        // The size is added even when the chunk's list is null or empty.
        estimatedSize += chunkData.getEstimatedSize();
    }

    public void addLineFootprints(LineFootprintsChunk lineFootprints) {
        ArrayList<LineData> newLineFootprints = (ArrayList<LineData>) lineFootprints.getLineFootprintsList();
        if (this.lineFootprints == null) {
            this.lineFootprints = newLineFootprints;
        } else {
            this.lineFootprints.addAll(newLineFootprints);
        }
        estimatedSize += lineFootprints.getEstimatedSize();
    }

    @Override
    public String toString() {
        return String.format("(appName=%s, moduleName=%s, uniqueModuleId=%s, build=%s, branch=%s, estimatedSize=%s, footprints=%s, lineFootprints=%s, threadIdToTestIdentifier=%s, testIdentifierToThreadId=%s)",
                appName, moduleName, uniqueModuleId, build, branch, estimatedSize, footprints, lineFootprints, threadIdToTestIdentifier, testIdentifierToThreadId);    }

}
