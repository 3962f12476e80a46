package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

/**
 * Weaves, at the entry of a RunNotifier fire* method, a call to the JUnit4 weaving helper method of
 * the same event with one of the fired method's arguments.
 */
abstract class RunNotifierMethodVisitor extends AdviceAdapter {

    private final String helperMethodName;
    private final String helperMethodDesc;
    private final int argumentSlot;

    RunNotifierMethodVisitor(int access, String name, String desc, MethodVisitor mv,
                             String helperMethodName, String helperMethodDesc, int argumentSlot) {
        super(ASM9, mv, access, name, desc);
        this.helperMethodName = helperMethodName;
        this.helperMethodDesc = helperMethodDesc;
        this.argumentSlot = argumentSlot;
    }

    @Override
    protected void onMethodEnter() {
        try {
            // getInstance pushes the helper first, so it is the receiver of the INVOKEVIRTUAL
            // below, and the loaded argument is its only parameter.
            mv.visitMethodInsn(INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", JUnit4WeavingHelper.CLASS_DESC, false);
            // Fire methods are instance methods, so slot 0 is the RunNotifier itself and slot 1 is
            // the first argument.
            mv.visitVarInsn(ALOAD, argumentSlot);
            mv.visitMethodInsn(INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, helperMethodName, helperMethodDesc, false);
        } catch (Exception e) {
            // An error while emitting is reported to the agent lifecycle and does not propagate
            // out of the visitor.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
