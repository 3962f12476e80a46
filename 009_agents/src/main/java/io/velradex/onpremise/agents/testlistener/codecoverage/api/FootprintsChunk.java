/*
 * Pairs a footprint list with its estimated size, and treats a null or empty list as empty.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@AllArgsConstructor
@Getter
public class FootprintsChunk
{

    private int estimatedSize;
    private List<Footprint> footprints;

    public int getAverageSize()
    {
        // Returns -1 so the division never runs on zero footprints; for example, 100 over 3
        // footprints gives 33 by integer division.
        if (isEmpty()) {
            return -1;
        }

        return estimatedSize / footprints.size();
    }

    public int getFootprintsSize() {
        if (isEmpty()) {
            return 0;
        }

        return footprints.size();
    }

    public boolean isEmpty() {
        return  (footprints == null || footprints.size() == 0);
    }

}
