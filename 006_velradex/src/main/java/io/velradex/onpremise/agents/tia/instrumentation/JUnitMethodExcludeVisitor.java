package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;

import java.util.Collection;

/**
 * This MethodExclude visitor uses the SL test framework to determine the test annotations
 * and the ignore annotation specific to that test framework.
 */

public class JUnitMethodExcludeVisitor extends MethodExcludeVisitor {
    private static Logger LOG = LogFactory.getLogger(JUnitMethodExcludeVisitor.class);

    private boolean skipTestAnnotationExists = false;
    private boolean testMethod = false;
    private final TestFramework testFramework;

    public JUnitMethodExcludeVisitor(int access, String name, String desc, String signature, String[] exceptions, MethodVisitor methodVisitor, String testClassName, TestFramework testFramework) {
        super(access, name, desc, signature, exceptions, methodVisitor, testClassName);
        this.testFramework = testFramework;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        AnnotationVisitor av = super.visitAnnotation(descriptor, visible);
        // Checks the ignore and test annotations separately, so a method can be marked as a test
        // and as already skipped.
        TestAnnotation ignoreAnnotation = TestFrameworkMeta.getIgnoreAnnotation(testFramework);
        if (ignoreAnnotation != null && descriptor.equals(ignoreAnnotation.getDesc())) {
            skipTestAnnotationExists = true;
            LOG.debug("annotation '{}' already exists at test '{}'", ignoreAnnotation.getName(), buildTestFullName());
        }
        Collection<TestAnnotation> possibleTestAnnotations = TestFrameworkMeta.getPossibleTestAnnotations(testFramework);
        for (TestAnnotation possibleTestAnnotation : possibleTestAnnotations) {
            // Null entries in the candidate list are skipped instead of throwing.
            if (possibleTestAnnotation != null  && descriptor.equals(possibleTestAnnotation.getDesc())) {
                testMethod = true;
                LOG.debug("test method '{}' with annotation '{}' detected", buildTestFullName(), possibleTestAnnotation.getClassName());
            }
        }
        return av;
    }

    /*
     * If the method is a test and the ignore annotation does not exist yet, inject it at method level
     */
    @Override
    protected void injectIgnoreAnnotation() {
        // Adds nothing to non-test methods or to tests already carrying the ignore annotation, so
        // it is never added twice.
        if (skipTestAnnotationExists || !testMethod) {
            return;
        }
        TestAnnotation ignoreAnnotation = TestFrameworkMeta.getIgnoreAnnotation(testFramework);
        // A framework with no ignore annotation is logged as a warning, and the test is not
        // skipped.
        if (ignoreAnnotation != null) {
            visibleAnnotations.add(new AnnotationNode(Opcodes.ASM9, ignoreAnnotation.getDesc()));
            LOG.debug("annotation '{}' added to '{}'", ignoreAnnotation.getName(), buildTestFullName());
        } else {
            LOG.warn("Test '{}' cannot be skipped - ignoreAnnotation is 'null'", buildTestFullName());
        }
    }

}
