/*
 * Makes RunNotifier.fireTestAssumptionFailed call the JUnit4 helper's testAssumptionFailure with
 * its Failure when the method starts.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestAssumptionFailed(Failure): the test is reported as skipped.
 */
public class TestAssumptionFailureVisitor extends RunNotifierMethodVisitor {

    public TestAssumptionFailureVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Slot 1 is the Failure, because slot 0 holds the notifier itself.
        super(access, name, desc, mv, "testAssumptionFailure", "(Lorg/junit/runner/notification/Failure;)V", 1);
    }
}
