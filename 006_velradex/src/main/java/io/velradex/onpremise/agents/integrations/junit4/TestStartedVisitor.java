/*
 * Adds bytecode at the entry of the method it wraps. The bytecode fetches the JUnit4 weaving
 * helper singleton and calls its testStarted with the method's first argument as the Description
 * and the receiver as the RunNotifier.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestStartedVisitor extends AdviceAdapter {

    public TestStartedVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(ASM9, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            // start load this arguments to the stack
            mv.visitMethodInsn(INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", JUnit4WeavingHelper.CLASS_DESC, false);
            // Stack order follows the descriptor below: the helper pushed first is the call
            // target, local 1 (first parameter) fills Description and local 0 (the receiver) fills
            // RunNotifier.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitVarInsn(ALOAD, 0);

            // call the testStarted method
            mv.visitMethodInsn(INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "testStarted", "(Lorg/junit/runner/Description;Lorg/junit/runner/notification/RunNotifier;)V", false);
        }
        catch (Exception e) {
            // Errors while emitting go to AgentLifeCycle instead of leaving the visitor.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }

}
