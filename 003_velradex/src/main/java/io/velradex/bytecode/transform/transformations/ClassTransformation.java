package io.velradex.bytecode.transform.transformations;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;

/**
 * Changes a class: returns the visitor that the class is read into, writing to the given one.
 */
public abstract class ClassTransformation {
    /**
     * Returning the given visitor leaves the class unchanged.
     */
    public abstract ClassVisitor apply(ClassVisitor classVisitor);
}
