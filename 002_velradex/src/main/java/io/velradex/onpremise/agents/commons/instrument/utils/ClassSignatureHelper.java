/*
 * Checks whether a class signature carries a given annotation by scanning its annotations.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

public class ClassSignatureHelper {

    /**
     * @param annotation a simple name ("Generated") or a class name ("lombok.Generated")
     */
    public static boolean hasClassAnnotation(ClassSignature classSignature, String annotation) {
        for (AnnotationInfo info : classSignature.getAnnotations()) {
            // Either the annotation's name or its class name may match; the first hit returns
            // true, and an empty list gives false.
            if (annotation.equals(info.getName()) || annotation.equals(info.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
