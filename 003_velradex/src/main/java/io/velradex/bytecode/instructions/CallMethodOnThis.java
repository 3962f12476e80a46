/*
 * Instruction for instance-method bodies, where slot 0 holds this: it loads that receiver, pushes
 * the constants through Constants.pushAll, then emits INVOKEVIRTUAL on the target's owner.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Calls an instance method on this with constant arguments, leaving its result on the stack.
 */
public class CallMethodOnThis implements Instruction {

    private final SpecificMethod method;
    private final Object[] args;

    public CallMethodOnThis(SpecificMethod method, Object... args) {
        this.method = method;
        this.args = args;
    }

    @Override
    public void apply(MethodVisitor methodVisitor) {
        // The receiver goes under the arguments, the stack order invokevirtual expects. The args
        // must fit the descriptor in count and type, which nothing checks here.
        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        Constants.pushAll(methodVisitor, args);
        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, method.getOwnerInternalName(), method.getName(),
                method.getDescriptor(), false);
    }
}
