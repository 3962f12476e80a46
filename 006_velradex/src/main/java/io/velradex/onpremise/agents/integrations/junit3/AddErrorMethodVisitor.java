/*
 * Weaves, at the entry of a matched addError method, a call to
 * JUnit3WeavingHelper.getInstance().addError that passes the method's first two arguments, so the
 * helper sees each JUnit 3 error before the original body runs.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class AddErrorMethodVisitor extends AdviceAdapter {

    public AddErrorMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM9, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                    JUnit3WeavingHelper.CLASS_DESC, false);
            // Slots 1 and 2 hold the first two parameters of an instance method (slot 0 is this),
            // matching the Test and Throwable in the called descriptor.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME,
                    "addError", "(Ljunit/framework/Test;Ljava/lang/Throwable;)V", false);
        } catch (Exception e) {
            // A failure while emitting is reported to AgentLifeCycle instead of propagating out of
            // the transformation.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }

}
