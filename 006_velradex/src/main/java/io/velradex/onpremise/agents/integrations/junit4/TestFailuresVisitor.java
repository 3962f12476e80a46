package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * fireTestFailures(listeners, failures) of older JUnit 4 versions: the second argument holds the failures.
 */
public class TestFailuresVisitor extends RunNotifierMethodVisitor {

    public TestFailuresVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Slot 2, not 1: slot 1 holds the listeners list, and only the failures list goes to the
        // helper.
        super(access, name, desc, mv, "testFailures", "(Ljava/util/List;)V", 2);
    }
}
