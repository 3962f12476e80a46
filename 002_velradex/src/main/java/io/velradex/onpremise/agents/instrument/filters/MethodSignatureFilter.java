/*
 * Predicate over a method signature, implemented by the instrumentation filters.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

public interface MethodSignatureFilter {
    boolean match(MethodSignature mSig);
}
