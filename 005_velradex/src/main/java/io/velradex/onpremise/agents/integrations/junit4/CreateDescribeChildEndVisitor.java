/*
 * Emits a new protected describeChild(FrameworkMethod) method into the class writer once a class
 * has been visited. The generated method delegates to the class's slRenamed_describeChild, passes
 * the method and the resulting Description to JUnit4TestNameMethodMapperHelper.addMapping, and
 * returns the Description unchanged. Any exception raised while emitting is reported through
 * AgentLifeCycle and is not rethrown.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;

import static io.velradex.dependencies.org.objectweb.asm.Opcodes.*;

public class CreateDescribeChildEndVisitor implements ClassVisitEndVisitor {

    @Override
    public void visitEnd(ClassVisitor classWriter, String visitedClassName)
    {
        try {
            // Generate bytecode of
            // protected Description describeChild(FrameworkMethod method) {
            //     Description originalDescription = this.slRenamed_describeChild(method);
            //
            //     // Call VelraDex helper
            //     JUnit4TestNameMethodMapperHelper.addMapping(method, originalDescription);
            //
            //     return originalDescription;
            // }
            String DESCRIBE_CHILD_METHOD_NAME = "describeChild";
            String DESCRIBE_CHILD_METHOD_DESCRIPTION = "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;";
            String DESCRIBE_CHILD_METHOD_INTERNAL_DESCRIPTION = "Lorg/junit/runners/model/FrameworkMethod;";

            String JUNIT_DESCRIPTION_INTERNAL_DESCRIPTION = "Lorg/junit/runner/Description;";

            // This descriptor must equal the one used by the INVOKEVIRTUAL below, and that call
            // links only if the visited class declares slRenamed_describeChild with exactly this
            // descriptor.
            MethodVisitor methodVisitor = classWriter.visitMethod(ACC_PROTECTED, DESCRIBE_CHILD_METHOD_NAME,
                    DESCRIBE_CHILD_METHOD_DESCRIPTION, null, null);
            methodVisitor.visitCode();
            Label l0 = new Label();
            methodVisitor.visitLabel(l0);
            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitVarInsn(ALOAD, 1);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, ClassVisitorHelper.dotToSlash(visitedClassName),
                    "slRenamed_" + DESCRIBE_CHILD_METHOD_NAME,
                    DESCRIBE_CHILD_METHOD_DESCRIPTION, false);
            // Slot 2 keeps the delegate's result so it can be both handed to addMapping and
            // returned; slots 0 and 1 are this and the FrameworkMethod argument.
            methodVisitor.visitVarInsn(ASTORE, 2);
            Label l1 = new Label();
            methodVisitor.visitLabel(l1);
            // addMapping is static and returns void, so after it the operand stack is empty and
            // slot 2 still holds the value to return.
            methodVisitor.visitVarInsn(ALOAD, 1);
            methodVisitor.visitVarInsn(ALOAD, 2);
            methodVisitor.visitMethodInsn(INVOKESTATIC, "io/sealights/onpremise/agents/integrations/junit4/JUnit4TestNameMethodMapperHelper",
                    "addMapping", "("
                    + DESCRIBE_CHILD_METHOD_INTERNAL_DESCRIPTION
                    + JUNIT_DESCRIPTION_INTERNAL_DESCRIPTION
                    + ")V", false);
            Label l2 = new Label();
            methodVisitor.visitLabel(l2);
            methodVisitor.visitVarInsn(ALOAD, 2);
            methodVisitor.visitInsn(ARETURN);
            Label l3 = new Label();
            methodVisitor.visitLabel(l3);
            methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/core/TestingFrameworksClassVisitor;", null, l0, l3, 0);
            methodVisitor.visitLocalVariable("method", "Lio/velradex/dependencies/org/junit/runners/model/FrameworkMethod;", null, l0, l3, 1);
            methodVisitor.visitLocalVariable("originalDescription", "Lio/velradex/dependencies/org/junit/runner/Description;", null, l1, l3, 2);
            // Max stack 2 covers the two references pushed before each call, and max locals 3
            // covers this, method and originalDescription.
            methodVisitor.visitMaxs(2, 3);
            methodVisitor.visitEnd();
        }
        catch (Exception exception){
            // Reporting instead of rethrowing lets the visit of the class finish even when
            // generating this method fails.
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom methods org.junit.runners.model.FrameworkMethod.describeChild()", exception);
        }
    }
}
