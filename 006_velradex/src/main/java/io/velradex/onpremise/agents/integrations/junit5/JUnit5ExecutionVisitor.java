/*
 * Adds, at the entry of a wrapped JUnit5 listener method, a call to the JUnit5 weaving helper
 * singleton that forwards the method's arguments. The enum constant passed in by the creator picks
 * the shape: executionStarted forwards one argument, executionSkipped and executionFinished
 * forward two. The constant's name is also the helper method called. Each forwarded parameter is
 * typed as Object in the helper descriptors.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class JUnit5ExecutionVisitor extends AdviceAdapter {

    private static final String WEAVING_HELPER_CLASS = Type.getInternalName(JUnit5WeavingHelper.class);
    /**
     * Descriptor for the helper's getInstance, built from the helper's internal name by
     * ClassNameConverter.
     */
    private static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(WEAVING_HELPER_CLASS);
    /**
     * Set once by the constructor and read on each onMethodEnter to choose the call shape.
     */
    private JUnit5FunctionName jUnitFunctionName;

    public JUnit5ExecutionVisitor(int access, String name, String desc, MethodVisitor mv, JUnit5FunctionName jUnitFunctionName) {
        super(ASM9, mv, access, name, desc);
        this.jUnitFunctionName = jUnitFunctionName;
    }

    @Override
    protected void onMethodEnter() {
        try {
            // starts calling JUnit5 weaving helper
            mv.visitMethodInsn(INVOKESTATIC, WEAVING_HELPER_CLASS, "getInstance", CLASS_DESC, false);
            // loads the TestDescriptor argument
            mv.visitVarInsn(ALOAD, 1);
            // Local 1 is the TestDescriptor in all three cases. Local 2, used only in the
            // two-argument branch, is the skip reason String or the TestExecutionResult.
            if (jUnitFunctionName.equals(JUnit5FunctionName.executionStarted)){
                // calls the function
                mv.visitMethodInsn(INVOKEVIRTUAL, WEAVING_HELPER_CLASS, jUnitFunctionName.name(), "(Ljava/lang/Object;)V", false);
            }
            else if (jUnitFunctionName.equals(JUnit5FunctionName.executionSkipped) || jUnitFunctionName.equals(JUnit5FunctionName.executionFinished)){
                // loads the second argument (skip reason or TestExecutionResult)
                mv.visitVarInsn(ALOAD, 2);
                // The called name comes from jUnitFunctionName.name(), so renaming an enum
                // constant changes the emitted call target.
                mv.visitMethodInsn(INVOKEVIRTUAL, WEAVING_HELPER_CLASS, jUnitFunctionName.name(), "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
            }
            else {
                // should not get here
                throw new IllegalArgumentException("Unsupported value for 'jUnitFunctionName'");
            }
        }
        catch (Exception e) {
            // Any exception, including the IllegalArgumentException for an unknown constant, is
            // reported through AgentLifeCycle rather than propagated.
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
