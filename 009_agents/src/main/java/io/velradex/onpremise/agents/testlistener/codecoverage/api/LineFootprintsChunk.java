package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

/**
 * A batch of line footprints and its estimated size in bytes.
 */
@AllArgsConstructor
@Getter
public class LineFootprintsChunk {
    private int estimatedSize;
    private List<LineData> lineFootprintsList;
}
