/*
 * Weaves, at the entry of a matched addFailure method, a call to
 * JUnit3WeavingHelper.getInstance().addFailure with the method's Test and failure arguments, which
 * lets the helper mark the current test as failed.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class AddFailureMethodVisitor extends AdviceAdapter {

    public AddFailureMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM9, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                    JUnit3WeavingHelper.CLASS_DESC, false);
            // Slots 1 and 2 are the first two parameters; the matched method's second parameter is
            // AssertionFailedError, which in JUnit 3 is an Error, so it fits the helper's Error
            // parameter.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "addFailure",
                    "(Ljunit/framework/Test;Ljava/lang/Error;)V", false);
        } catch (Exception e) {
            // A failure while emitting is reported to AgentLifeCycle instead of propagating out of
            // the transformation.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }


}
