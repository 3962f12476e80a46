/*
 * Immutable outcome of resolving execution data. The constructor is private, so only the two
 * factories build instances: SUCCESS carries the data it is given, and FAILURE always carries
 * null.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ExecutionResolution {

    ExecutionData executionData;
    ExecutionResolutionStatus status;

    public static ExecutionResolution ofSuccess(ExecutionData executionData) {
        return new ExecutionResolution(executionData, ExecutionResolutionStatus.SUCCESS);
    }

    public static ExecutionResolution ofFailure() {
        return new ExecutionResolution(null, ExecutionResolutionStatus.FAILURE);
    }

    public enum ExecutionResolutionStatus {
        SUCCESS, FAILURE
    }
}
