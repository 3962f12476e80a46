package io.velradex.bytecode.model;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * A piece of bytecode, written into a method body.
 */
@FunctionalInterface
public interface Instruction {
    /**
     * append may call this once per return, so it must be safe to apply more than once to the same
     * method.
     */
    void apply(MethodVisitor methodVisitor);
}
