package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Method calls with constant arguments.
 */
public final class Calls {

    private Calls() {
    }

    /**
     * Calls the static method with the given constant arguments (Integers, Strings or nulls, in
     * order).
     */
    public static Instruction callStatic(SpecificMethod method, Object... args) {
        return methodVisitor -> {
            // Arguments must match the descriptor in count and order. An Integer is pushed as a
            // primitive int, not boxed.
            Constants.pushAll(methodVisitor, args);
            methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, method.getOwnerInternalName(), method.getName(),
                    method.getDescriptor(), false);
        };
    }
}
