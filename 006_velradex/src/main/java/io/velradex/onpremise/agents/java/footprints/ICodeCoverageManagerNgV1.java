package io.velradex.onpremise.agents.java.footprints;

import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.SpanDetails;

import java.util.List;

/**
 * Adds per-thread and per-test contexts on top of plain hit collection, so footprints can be taken
 * out and cleared for one context at a time.
 */
public interface ICodeCoverageManagerNgV1 extends ICodeCoverageManager {

    /**
     * Returns the footprints held for the given test in the current thread and removes them from
     * the context map.
     */
    RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId);

    /**
     * Returns footprints for current thread and resets to anonymous context
     */
    RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext();

    /**
     * Returns collected footprints of all contexts
     */
    List<RawFootprintsRequest> getAllThreadRawFootprintsRequestAndCleanMap();

    /**
     * Returns footprints for given thread and resets to anonymous context
     *
     * @param threadId thread id
     * @return the footprints
     */
    RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(String threadId);

    /**
     * Opens a footprint context for the test and span in the current thread.
     */
    boolean startThreadContext(TestId testId, SpanDetails spanDetails);

    /**
     * Closes the context opened for the same test and span.
     */
    boolean closeThreadContext(TestId testId, SpanDetails spanDetails);

    /**
     * Returns the footprints collected so far and switches the thread to the given test's context.
     */
    public RawFootprintsRequest getRawFootprintsRequestAndResetToTestContext(String testId, String testName);

}
