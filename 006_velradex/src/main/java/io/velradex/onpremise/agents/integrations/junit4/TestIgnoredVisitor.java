/*
 * Makes fireTestIgnored pass its Description to the helper's testIgnored when the method starts.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestIgnored(Description): the test is reported as skipped.
 */
public class TestIgnoredVisitor extends RunNotifierMethodVisitor {

    public TestIgnoredVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Slot 1 is the Description argument, because slot 0 holds the notifier.
        super(access, name, desc, mv, "testIgnored", "(Lorg/junit/runner/Description;)V", 1);
    }
}
