package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import lombok.Builder;
import lombok.Value;

import java.util.List;

/**
 * Footprint hits collected for an executionId, kept as they are
 * until the execution is resolved and they can be submitted.
 */
@Value
@Builder(toBuilder = true)
public class RawFootprintsRequest
{
    /**
     * Nothing in this class makes the lists immutable; the references are held as supplied to the
     * builder.
     */
    Interval collectInterval;
    List<MethodData> methodsHits;
    List<FileLinesHits> linesHits;
    String executionId;
    String testName;
    boolean initFootprints;
    boolean finalFootprints;

    /**
     * A null list counts as empty, so a request with both lists null or empty has no hits.
     */
    public boolean isHitsEmpty()
    {
        return (methodsHits == null || methodsHits.isEmpty()) && (linesHits == null || linesHits.isEmpty());
    }
}
