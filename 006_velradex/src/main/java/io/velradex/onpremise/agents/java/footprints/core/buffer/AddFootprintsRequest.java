/*
 * Holds one batch of method hits and line hits, together with the collection interval, execution
 * and test id it belongs to, plus flags marking init or final footprints. Lombok generates the
 * accessors, equals and hashCode.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import lombok.Data;

import java.util.List;

@Data
public class AddFootprintsRequest {
    Interval collectInterval;
    List<MethodData> methodsHits;
    List<FileLinesHits> linesHits;
    ExecutionDescriptor execution;
    String testId;
    boolean initFootprints;
    /**
     * The constructor does not set this flag, so it stays false until its setter is called.
     */
    boolean finalFootprints;


    public AddFootprintsRequest(Interval collectInterval, List<MethodData> methodsHits, List<FileLinesHits> linesHits,
                                ExecutionDescriptor execution, String testId, boolean initFootprints) {
        this.collectInterval = collectInterval;
        this.methodsHits = methodsHits;
        this.linesHits = linesHits;
        this.execution = execution;
        this.testId = testId;
        this.initFootprints = initFootprints;
    }

    public String toStringShort() {
        // Compact log form that reports only list sizes and the execution id. Both hit lists must
        // be non-null, or size() throws.
        return String.format("%s methodsHit, %s linesHits, executionId=%s, testId:%s, initFootprints:%s, finalFootprints:%s",
                methodsHits.size(),
                linesHits.size(),
                (execution != null ? execution.getExecutionId() : null),
                testId,
                initFootprints,
                finalFootprints);
    }


    @Override
    public String toString() {
        // Full JSON serialization replaces the generated toString, so the output grows with the
        // hit lists.
        return JsonObjectMapper.toJson(this);
    }
}
