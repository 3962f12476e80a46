/*
 * Weaves, at the entry of a matched startTest method, a call to
 * JUnit3WeavingHelper.getInstance().startTest with the method's Test argument, so the helper
 * records the start and reports it before the original body runs.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class StartTestMethodVisitor extends AdviceAdapter {

    public StartTestMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM9, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                    JUnit3WeavingHelper.CLASS_DESC, false);
            // Slot 1 holds the first parameter of the instance method, the Test being started.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "startTest",
                    "(Ljunit/framework/Test;)V", false);
        } catch (Exception e) {
            // Emission failures are reported to AgentLifeCycle instead of propagating.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }


}
