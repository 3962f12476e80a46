package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public class IgnoreAnnotationLogger {

    static Logger LOG = LogFactory.getLogger(IgnoreAnnotationLogger.class);

    /**
     * Only logs; it never changes the class or its annotations.
     */
    public static void logClassLevelIgnoreAnnotation(ClassSignature classSig) {
        if (classSig == null) return;
        List<AnnotationInfo> annotations = classSig.getAnnotations();
        if (annotations == null || annotations.isEmpty()) {
            return;
        }
        //log if the class-level JUnit4 @Ignore annotation has been already set at the test class
        for (AnnotationInfo annotation : annotations) {
            // Compares by annotation class name, so only JUnit4 @Ignore is reported.
            if (TestAnnotation.JUNIT4_IGNORE.getClassName().equals(annotation.getClassName())) {
                LOG.debug("JUnit test '{}' marked with @Ignore annotation on class level", classSig.getClassName());
            }
        }
    }
}
