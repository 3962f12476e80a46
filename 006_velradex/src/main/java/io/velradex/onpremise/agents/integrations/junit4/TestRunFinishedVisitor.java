/*
 * Makes fireTestRunFinished pass its Result to the helper's testRunFinished when the method
 * starts.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestRunFinished(Result): the run's execution ends.
 */
public class TestRunFinishedVisitor extends RunNotifierMethodVisitor {

    public TestRunFinishedVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Slot 1 is the Result; a descriptor mismatch fails only when the woven code runs.
        super(access, name, desc, mv, "testRunFinished", "(Lorg/junit/runner/Result;)V", 1);
    }
}
