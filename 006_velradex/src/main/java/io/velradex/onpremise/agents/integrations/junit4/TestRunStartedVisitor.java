/*
 * Makes fireTestRunStarted pass its Description to the helper's testRunStarted when the method
 * starts.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestRunStarted(Description): the helper is initialized for the run.
 */
public class TestRunStartedVisitor extends RunNotifierMethodVisitor {

    public TestRunStartedVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Slot 1 is the root Description, because slot 0 holds the notifier.
        super(access, name, desc, mv, "testRunStarted", "(Lorg/junit/runner/Description;)V", 1);
    }
}
