/*
 * Builds MethodTransformations that wrap the next MethodVisitor and insert or drop instructions
 * while the method code streams through. prepend hooks the start of the code, append hooks each
 * return opcode, and deleteVoidMethodCall hooks static calls to a single method. Inserted
 * instructions are always written to mv, the downstream visitor, so the wrapper never sees or
 * reacts to its own output.
 */
package io.velradex.bytecode.transform.transformations.method;

import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;

/**
 * Method transformations that add or remove instructions.
 */
public final class Instructions {

    private Instructions() {
    }

    /**
     * Puts the instruction at the start of the method body.
     */
    public static MethodTransformation prepend(Instruction instruction) {
        return new MethodTransformation() {
            @Override
            public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method) {
                return new MethodVisitor(Opcodes.ASM9, methodVisitor) {
                    @Override
                    public void visitCode() {
                        // The code is started downstream first, so the inserted instructions land
                        // inside the method body.
                        super.visitCode();
                        // Writing to mv instead of this means an inserted instruction is not
                        // intercepted again by this wrapper.
                        instruction.apply(mv);
                    }
                };
            }
        };
    }

    /**
     * Puts the instruction before every return of the method (not before a throw).
     */
    public static MethodTransformation append(Instruction instruction) {
        return new MethodTransformation() {
            @Override
            public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method) {
                return new MethodVisitor(Opcodes.ASM9, methodVisitor) {
                    @Override
                    public void visitInsn(int opcode) {
                        // IRETURN through RETURN is a contiguous opcode range that covers every
                        // typed return and the void return, while ATHROW lies outside it. The
                        // instruction runs with any return value on top of the stack, so it must
                        // leave the stack as it found it.
                        if (opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN) {
                            instruction.apply(mv);
                        }
                        super.visitInsn(opcode);
                    }
                };
            }
        };
    }

    /**
     * Removes the calls of the given void method: each call is replaced by pops of its arguments,
     * so the stack stays as it was after the call.
     */
    public static MethodTransformation deleteVoidMethodCall(SpecificMethod calledMethod) {
        // The argument types are computed once, when the transformation is created, and not on
        // each matching call.
        Type[] argumentTypes = Type.getArgumentTypes(calledMethod.getDescriptor());
        return new MethodTransformation() {
            @Override
            public MethodVisitor apply(MethodVisitor methodVisitor, SpecificMethod method) {
                return new MethodVisitor(Opcodes.ASM9, methodVisitor) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
                        // Only INVOKESTATIC is matched, because there is no receiver to pop. An
                        // instance call with the same owner, name and descriptor passes unchanged.
                        if (opcode == Opcodes.INVOKESTATIC && owner.equals(calledMethod.getOwnerInternalName())
                                && name.equals(calledMethod.getName()) && descriptor.equals(calledMethod.getDescriptor())) {
                            // Arguments are popped last-first because the last one is on top of
                            // the stack. A long or double takes two slots and gets POP2, so a
                            // descriptor of (IJ)V gives POP2 followed by POP.
                            for (int i = argumentTypes.length - 1; i >= 0; i--) {
                                super.visitInsn(argumentTypes[i].getSize() == 2 ? Opcodes.POP2 : Opcodes.POP);
                            }
                            return;
                        }
                        super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
                    }
                };
            }
        };
    }
}
