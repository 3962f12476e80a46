/*
 * Weaves, at the entry of a matched endTest method, a call to
 * JUnit3WeavingHelper.getInstance().endTest with the method's Test argument; the helper then
 * computes the test's duration and reports its result.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class EndTestMethodVisitor extends AdviceAdapter {

    public EndTestMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM9, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", JUnit3WeavingHelper.CLASS_DESC, false);
            // Slot 1 is the first parameter of the instance method, the Test being ended.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "endTest", "(Ljunit/framework/Test;)V", false);
        } catch (Exception e) {
            // Emission failures are reported to AgentLifeCycle rather than thrown.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }

}
