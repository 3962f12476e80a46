/*
 * Makes fireTestFinished pass its Description to the helper's testFinished when the method starts.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestFinished(Description): the test end is reported.
 */
public class TestFinishedVisitor extends RunNotifierMethodVisitor {

    public TestFinishedVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Slot 1 is the Description; the descriptor must match the helper's method exactly.
        super(access, name, desc, mv, "testFinished", "(Lorg/junit/runner/Description;)V", 1);
    }
}
