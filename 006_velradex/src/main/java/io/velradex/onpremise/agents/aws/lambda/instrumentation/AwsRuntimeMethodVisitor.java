/*
 * Adds, before each return or throw in an instrumented method, a call to
 * AwsRuntimeHelper.infoOnMethodExit with a string that identifies the method. The identifier is
 * built once per method from the class name, method name and descriptor. The class writer does not
 * recompute limits, so visitMaxs widens the stack by one for the pushed string.
 */
package io.velradex.onpremise.agents.aws.lambda.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AwsRuntimeMethodVisitor extends AdviceAdapter {
    private static final Logger LOG = LogFactory.getLogger(AwsRuntimeMethodVisitor.class);
    private final String methodId;

    protected AwsRuntimeMethodVisitor(InstrumentedClassInfo classInfo, int api, MethodVisitor methodVisitor, int access, String name, String descriptor) {
        super(api, methodVisitor, access, name, descriptor);
        // For class name C, method foo and descriptor (I)V, the id is 'C.foo (I)V'.
        this.methodId = classInfo.getClassName() + "." + name + " " + descriptor ;
    }

    @Override
    protected void onMethodExit(int opcode) {
        try {
            super.onMethodExit(opcode);

            LOG.info("Visiting onMethodExit - '{}'",methodId);
            // Pushes the id as a constant, and the static call consumes it. This leaves any return
            // value or exception already on the stack in place for the original return or throw.
            mv.visitLdcInsn(this.methodId);
            mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(AwsRuntimeHelper.class), "infoOnMethodExit", "(Ljava/lang/String;)V", false);
        }
        catch (Exception e) {
            String errorMsg = "Failed to instrument '" + this.methodId + "'";
            AgentLifeCycle.notifyException(AwsRuntimeMethodVisitor.class, errorMsg, e);
        }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        super.visitMaxs(maxStack + 1, maxLocals);
    }
}
