/*
 * Hooks the point where the JUnit platform finishes any test node. It does this by making the
 * no-argument reportCompletion pass the task to CustomerIgnoredTestsManager when the method
 * starts. The manager then reads the task's skip result and descriptor by reflection to report
 * Spock nodes that the customer ignored.
 */
package io.velradex.onpremise.agents.integrations.spock;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Weaves the JUnit platform's NodeTestTask.reportCompletion(), reached by every test node, also by
 * the ones skipped without running (e.g. Spock features ignored by the customer, which never reach
 * PlatformSpecRunner.invoke): CustomerIgnoredTestsManager.nodeTestTaskCompleted(this) at entry.
 */
public class NodeTestTaskMethodVisitorCreator extends MatchMethodVisitorCreator {

    private static final String MANAGER = Type.getInternalName(CustomerIgnoredTestsManager.class);

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // Any other method, or an overload with arguments, gets null, so this creator adds nothing
        // to it.
        if (!"reportCompletion".equals(methodName) || !"()V".equals(descriptor)) {
            return null;
        }
        return new AdviceAdapter(Opcodes.ASM9, mv, access, methodName, descriptor) {
            @Override
            protected void onMethodEnter() {
                try {
                    // Slot 0 is the NodeTestTask; the manager takes it as Object, so the woven
                    // call links against no JUnit platform type.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESTATIC, MANAGER, "nodeTestTaskCompleted", "(Ljava/lang/Object;)V", false);
                } catch (Exception e) {
                    // An error while emitting the call is reported to the agent lifecycle and does
                    // not stop class loading.
                    AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
                }
            }
        };
    }
}
