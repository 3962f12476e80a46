package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;

/**
 * Called when the visit of a woven framework class ends, to append members (typically methods that
 * wrap the renamed originals) to the class being written.
 */
public interface ClassVisitEndVisitor {

    /**
     * @param classWriter      the visitor that writes the class
     * @param visitedClassName dotted name of the visited class, e.g. "org.junit.runners.BlockJUnit4ClassRunner"
     */
    void visitEnd(ClassVisitor classWriter, String visitedClassName);
}
