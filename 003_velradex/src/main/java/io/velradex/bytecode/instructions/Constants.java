/*
 * Calls and CallMethodOnThis use this to put argument constants on the operand stack, in the order
 * given.
 */
package io.velradex.bytecode.instructions;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Pushes a constant (an Integer, a String or null) with the shortest instruction for it.
 */
final class Constants {

    private Constants() {
    }

    static void push(MethodVisitor methodVisitor, Object value) {
        if (value == null) {
            methodVisitor.visitInsn(Opcodes.ACONST_NULL);
        } else if (value instanceof Integer) {
            int intValue = (Integer) value;
            // ICONST_M1 to ICONST_5 are consecutive opcodes, so ICONST_0 + value picks the right
            // one: -1 gives ICONST_M1 and 3 gives ICONST_3.
            if (intValue >= -1 && intValue <= 5) {
                methodVisitor.visitInsn(Opcodes.ICONST_0 + intValue);
            } else if (intValue >= Byte.MIN_VALUE && intValue <= Byte.MAX_VALUE) {
                methodVisitor.visitIntInsn(Opcodes.BIPUSH, intValue);
            } else if (intValue >= Short.MIN_VALUE && intValue <= Short.MAX_VALUE) {
                methodVisitor.visitIntInsn(Opcodes.SIPUSH, intValue);
            } else {
                methodVisitor.visitLdcInsn(intValue);
            }
        } else {
            methodVisitor.visitLdcInsn(value);
        }
    }

    static void pushAll(MethodVisitor methodVisitor, Object[] values) {
        for (Object value : values) {
            push(methodVisitor, value);
        }
    }
}
