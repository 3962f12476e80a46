/*
 * Rewrites the value element of an annotation so that a Mockito strict JUnit runner is replaced by
 * its silent variant, which does not fail tests over unused stubbing. Every value passed through
 * visit under the name "value" is checked against the two strict runner types. Other element names
 * and other types go downstream unchanged. On a match, the silent runner from org.mockito.junit is
 * chosen if the system class loader can load it, otherwise the one from org.mockito.runners. If
 * neither loads, the original value is kept. Each replacement logs a warning naming the class.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class MockitoStubbingValidationMuter extends AnnotationVisitor {

    private static final Logger LOG = LogFactory.getLogger(MockitoStubbingValidationMuter.class);

    private static final String VALUE_FIELD_NAME = "value";

    private static final String STRICT_RUNNER_CLASS_DESCRIPTOR = "Lorg/mockito/junit/MockitoJUnitRunner;";
    private static final String LENIENT_RUNNER_CLASS_DESCRIPTOR = "Lorg/mockito/junit/MockitoJUnitRunner$Silent;";
    private static final String LENIENT_RUNNER_CLASS_NAME = "org.mockito.junit.MockitoJUnitRunner$Silent";


    private static final String DEPRECATED_STRICT_RUNNER_CLASS_DESCRIPTOR = "Lorg/mockito/runners/MockitoJUnitRunner;";
    private static final String DEPRECATED_LENIENT_RUNNER_CLASS_DESCRIPTOR = "Lorg/mockito/runners/MockitoJUnitRunner$Silent;";
    private static final String DEPRECATED_LENIENT_RUNNER_CLASS_NAME = "org.mockito.runners.MockitoJUnitRunner$Silent";


    private static final String SILENT_MOCKITO_WARNING_FMT = "Silencing MockitoJUnitRunner for test class '{}'. Unused stabbing will not cause test failure!";

    /**
     * Used only to name the class in the warning.
     */
    final String className;


    public MockitoStubbingValidationMuter(int api, AnnotationVisitor annotationVisitor, String className) {
        super(api, annotationVisitor);
        this.className = className;
    }

    @Override
    public void visit(String name, Object value) {
        // Only the element called value is examined; any other element is forwarded as received.
        if (!name.equals(VALUE_FIELD_NAME)) {
            super.visit(name, value);
            return;
        }

        super.visit(name, resolveRunnerClass(value));
    }

    //Prefers the silent runner from org.mockito.junit, falls back to the one from org.mockito.runners
    private Type resolveRunnerClass(Object value) {
        // The cast expects the value element to hold a class literal, which ASM reports as a Type.
        Type originalValue = (Type)value;
        if (notMockitoRunnerRelated(value)) {
            return originalValue;
        }

        // The replacement package depends on which silent runner loads, not on which strict runner
        // matched. For example, a class run with org.mockito.runners.MockitoJUnitRunner still gets
        // the org.mockito.junit silent runner when that class is loadable.
        if (classExists(LENIENT_RUNNER_CLASS_NAME)) {
            LOG.warn(SILENT_MOCKITO_WARNING_FMT, className);
            return Type.getType(LENIENT_RUNNER_CLASS_DESCRIPTOR);
        }

        if (classExists(DEPRECATED_LENIENT_RUNNER_CLASS_NAME)) {
            LOG.warn(SILENT_MOCKITO_WARNING_FMT, className);
            return Type.getType(DEPRECATED_LENIENT_RUNNER_CLASS_DESCRIPTOR);
        }

        return originalValue;
    }

    private boolean notMockitoRunnerRelated(Object value) {
        // True unless the value equals one of the two strict runner types; the silent runners
        // themselves count as unrelated and pass through.
        return !value.equals(Type.getType(DEPRECATED_STRICT_RUNNER_CLASS_DESCRIPTOR))
                &&  !value.equals(Type.getType(STRICT_RUNNER_CLASS_DESCRIPTOR));
    }

    private boolean classExists(String className) {
        try {
            // Passing false loads the class without running its static initializer. The lookup
            // goes through the system class loader, and only ClassNotFoundException is turned into
            // false.
            boolean initializeClass = false;// don't run static initialization code
            Class.forName(className, initializeClass, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException classNotFound) {
            return false;
        }
        return true;
    }
}
