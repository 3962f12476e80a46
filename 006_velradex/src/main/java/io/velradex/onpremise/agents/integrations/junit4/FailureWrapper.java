/*
 * Wraps a JUnit Failure held as a plain Object and reads its description by reflection, returning
 * null on failure.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class FailureWrapper {

    // The Failure object to be wrapped
    private Object failure;


    public FailureWrapper(Object failure) {
        this.failure = failure;
    }

    public Object getDescription() {
        return ReflectionUtils.invokeInstanceMethodSafe(failure, "getDescription", null,
                "Failed to get Description. Returning 'null'.");
    }
}
