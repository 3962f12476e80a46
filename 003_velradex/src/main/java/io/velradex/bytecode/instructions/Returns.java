package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.Instruction;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Instructions that end a method returning an object.
 */
public final class Returns {

    private Returns() {
    }

    /**
     * A null value returns null. The method's return type must be a reference type.
     */
    public static Instruction returnString(String value) {
        return methodVisitor -> {
            Constants.push(methodVisitor, value);
            methodVisitor.visitInsn(Opcodes.ARETURN);
        };
    }

    /**
     * Returns the reference on top of the stack.
     */
    public static Instruction returnFromStack() {
        // The reference on the stack must be assignable to the method's return type, e.g. the
        // array left by pushArrayOfArraysOnStack.
        return methodVisitor -> methodVisitor.visitInsn(Opcodes.ARETURN);
    }
}
