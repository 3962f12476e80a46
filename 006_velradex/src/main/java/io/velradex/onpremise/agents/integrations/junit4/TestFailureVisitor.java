package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestFailure(Failure): the failure is recorded before fireTestFinished reports the test.
 */
public class TestFailureVisitor extends RunNotifierMethodVisitor {

    public TestFailureVisitor(int access, String name, String desc, MethodVisitor mv) {
        // The helper gets the Failure itself, not its Description, so it can record the cause.
        super(access, name, desc, mv, "testFailure", "(Lorg/junit/runner/notification/Failure;)V", 1);
    }
}
