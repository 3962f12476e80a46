/*
 * Generates bytecode that rebuilds a String[][] literal at run time. The outer array is created
 * first, then pushStringArray builds each row and stores it into the outer array. Every element
 * store uses the same sequence of DUP, index, value and AASTORE, so exactly one array reference is
 * left on the stack when it finishes.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.Instruction;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Builds array literals on the stack.
 */
public final class CreateArray {

    private static final String STRING_INTERNAL_NAME = "java/lang/String";
    private static final String STRING_ARRAY_DESCRIPTOR = "[Ljava/lang/String;";

    private CreateArray() {
    }

    /**
     * Leaves a new String[][] with the given contents on the stack (null rows and null strings
     * included).
     */
    public static Instruction pushArrayOfArraysOnStack(String[][] values) {
        return methodVisitor -> {
            Constants.push(methodVisitor, values.length);
            // ANEWARRAY takes the element type, and here the element is String[], so the
            // array-descriptor form is used and the result is a String[][].
            methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, STRING_ARRAY_DESCRIPTOR);
            for (int i = 0; i < values.length; i++) {
                // AASTORE consumes the array, the index and the value, so DUP keeps a copy of the
                // outer array for the next store. With two rows, only the outer array remains on
                // the stack after the loop.
                methodVisitor.visitInsn(Opcodes.DUP);
                Constants.push(methodVisitor, i);
                pushStringArray(methodVisitor, values[i]);
                methodVisitor.visitInsn(Opcodes.AASTORE);
            }
        };
    }

    private static void pushStringArray(MethodVisitor methodVisitor, String[] values) {
        // A null row is stored as a null element, not as an empty array.
        if (values == null) {
            methodVisitor.visitInsn(Opcodes.ACONST_NULL);
            return;
        }
        Constants.push(methodVisitor, values.length);
        methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, STRING_INTERNAL_NAME);
        for (int i = 0; i < values.length; i++) {
            methodVisitor.visitInsn(Opcodes.DUP);
            Constants.push(methodVisitor, i);
            Constants.push(methodVisitor, values[i]);
            methodVisitor.visitInsn(Opcodes.AASTORE);
        }
    }
}
