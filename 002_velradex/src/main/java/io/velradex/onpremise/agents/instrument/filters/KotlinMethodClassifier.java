package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.KotlinMetadataExtractor;
import io.velradex.onpremise.agents.infra.utils.instrumentation.BytecodeMethodAccessHelper;

import io.velradex.dependencies.kotlinx.metadata.KmFunction;

/**
 * Filters of methods the Kotlin compiler writes around the user's code.
 */
public class KotlinMethodClassifier {
    private static final String JVM_STATIC_ANNOTATION = "kotlin.jvm.JvmStatic";
    private static final String INVOKE_METHOD_NAME = "invoke";

    /**
     * Matches static methods annotated with @JvmStatic: the static copy the compiler adds next to
     * the companion-object function that holds the code.
     */
    public static class KotlinJvmStaticFunctionFilter implements MethodSignatureFilter {
        @Override
        public boolean match(MethodSignature mSig) {
            // Only static methods match. An instance method with the same annotation is kept.
            if (!BytecodeMethodAccessHelper.isStatic(mSig.getAccess())) {
                return false;
            }
            for (AnnotationInfo annotation : mSig.getAnnotations()) {
                if (JVM_STATIC_ANNOTATION.equals(annotation.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches methods without line numbers.
     */
    public static class LinesNotNumberedFilter implements MethodSignatureFilter {
        @Override
        public boolean match(MethodSignature mSig) {
            // Both null and -1 mean that no line number was recorded.
            return mSig.getStartLineNumber() == null || mSig.getStartLineNumber() == -1;
        }
    }

    /**
     * Matches "invoke" methods that the metadata does not declare as a function (e.g. the generic
     * invoke bridge of a lambda class).
     */
    public static class KotlinInvokeFilter implements MethodSignatureFilter {
        private final KotlinMetadataExtractor.KotlinMetadata metadata;

        public KotlinInvokeFilter(KotlinMetadataExtractor.KotlinMetadata metadata) {
            this.metadata = metadata;
        }

        @Override
        public boolean match(MethodSignature mSig) {
            if (!INVOKE_METHOD_NAME.equals(mSig.getName())) {
                return false;
            }
            // Without metadata, every method named invoke is treated as generated.
            if (metadata == null) {
                return true;
            }
            // The match is by name only: one declared invoke function keeps every method named
            // invoke, whatever its signature.
            for (KmFunction function : metadata.getFunctions()) {
                if (INVOKE_METHOD_NAME.equals(function.getName())) {
                    return false;
                }
            }
            return true;
        }
    }
}
