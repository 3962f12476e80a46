package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.AnnotationsExcludedFilter;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

/**
 * Matches methods that carry one of the configured excluded annotations.
 */
public class AnnotationExcludedMethodClassifier implements MethodSignatureFilter {
    private final AnnotationsExcludedFilter annotationsFilter;

    /**
     * @param methodAnnotationsExcluded comma-separated annotation names, e.g. "lombok.Generated,Deprecated"
     */
    public AnnotationExcludedMethodClassifier(String methodAnnotationsExcluded) {
        this.annotationsFilter = new AnnotationsExcludedFilter(methodAnnotationsExcluded);
    }

    @Override
    public boolean match(MethodSignature mSig) {
        // True when any of the method's annotations is in the excluded list. How names are
        // compared is decided by AnnotationsExcludedFilter.
        return annotationsFilter.matchAny(mSig.getAnnotations());
    }
}
