/*
 * Converts coverage data between the forms used on the way to the buffer.
 * createRawFootprintsRequest snapshots a CodeCoverageContext into a RawFootprintsRequest,
 * convertToFinal can mark such a request as final, and createAddFootprintsRequest binds a raw
 * request to an ExecutionDescriptor. The result is the AddFootprintsRequest type that
 * FootprintsBufferV2 collects, and the final flag from the raw request carries through to it.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;

import java.util.Collections;
import java.util.List;

public final class FootprintsRequestUtils {
    private static final Logger LOGGER = LogFactory.getLogger(FootprintsRequestUtils.class);

    public static RawFootprintsRequest createRawFootprintsRequest(CodeCoverageContext codeCoverageContext) {
        // The interval is cloned so the request holds its own Interval object rather than the one
        // the context keeps.
        Interval collectInterval = codeCoverageContext.getCollectionInterval().clone();
        List<MethodData> methodsHits = codeCoverageContext.getMethodsHits().getHittedMethods();
        // Only method hits are taken from the context; line hits are always an empty list here.
        List<FileLinesHits> linesHits = Collections.emptyList();
        String testName = codeCoverageContext.getTestName();
        String executionId = codeCoverageContext.getExecutionId();

        boolean initFootprints = codeCoverageContext.isInitFootprints();

        RawFootprintsRequest rawFootprintsRequest = RawFootprintsRequest.builder().collectInterval(collectInterval)
                .methodsHits(methodsHits).linesHits(linesHits).executionId(executionId).testName(testName)
                .initFootprints(initFootprints).build();

        LOGGER.debug("created rawFootprintsRequest: from context with tag: {}", codeCoverageContext.getTag());
        LOGGER.trace("created rawFootprintsRequest: {} from context with tag: {} and uuid", rawFootprintsRequest,
                codeCoverageContext.getTag());
        return rawFootprintsRequest;
    }

    /**
     * The final flag is not a constructor argument, so it is copied separately through
     * setFinalFootprints after construction.
     */
    public static AddFootprintsRequest createAddFootprintsRequest(RawFootprintsRequest rawFootprintsRequest,
                                                                 ExecutionDescriptor execution) {
        AddFootprintsRequest footprintsRequest = new AddFootprintsRequest(rawFootprintsRequest.getCollectInterval(),
                rawFootprintsRequest.getMethodsHits(), rawFootprintsRequest.getLinesHits(), execution, rawFootprintsRequest.getTestName(),
                rawFootprintsRequest.isInitFootprints());
        footprintsRequest.setFinalFootprints(rawFootprintsRequest.isFinalFootprints());
        return footprintsRequest;
    }

    /**
     * Null input gives null; otherwise a new request is built from the given one through toBuilder
     * with finalFootprints set to true.
     */
    public static RawFootprintsRequest convertToFinal(RawFootprintsRequest rawFootprintsRequest) {
        return rawFootprintsRequest == null ? null : rawFootprintsRequest.toBuilder().finalFootprints(true).build();
    }

    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private FootprintsRequestUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
