/*
 * Adds a new protected describeChild(FrameworkMethod) method to a class once its visit ends. The
 * generated body calls slRenamed_describeChild on this and keeps the Description in local slot 2.
 * It then passes the method and that description to JUnit4TestNameMethodMapperHelper.addMapping
 * and returns the same description. The emitted call assumes the visited class has a
 * slRenamed_describeChild method with the same descriptor; without one, the call fails at run
 * time.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;

/**
 * Adds a describeChild() method at the end of the visited class.
 * The added method calls the original (renamed) describeChild() and then passes the framework method
 * and the resulting description to JUnit4TestNameMethodMapperHelper, which maps the test name
 * to the test method name.
 */
public class CreateDescribeChildEndVisitor implements ClassVisitEndVisitor {

    @Override
    public void visitEnd(ClassVisitor classWriter, String visitedClassName) {
        // Any exception thrown while emitting the method is caught and reported to AgentLifeCycle,
        // so it does not propagate out of visitEnd.
        try {
            // Generated method:
            // protected Description describeChild(FrameworkMethod method) calls slRenamed_describeChild(method),
            // passes the result to JUnit4TestNameMethodMapperHelper.addMapping(method, originalDescription)
            // and returns the original description.

            MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PROTECTED, "describeChild", "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;", null, null);

            methodVisitor.visitCode();

            // This label marks the start of the scope for the locals this and method, which both
            // live until the end label.
            Label callOriginalRenamedMethodLabel = new Label();
            methodVisitor.visitLabel(callOriginalRenamedMethodLabel);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
            // The visited class name is converted from dotted form to the slash-separated internal
            // form that bytecode owners need. INVOKEVIRTUAL dispatches on the runtime class, so a
            // subclass override of the renamed method is the one called.
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ClassVisitorHelper.dotToSlash(visitedClassName), "slRenamed_describeChild", "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;", false);
            // The result is stored in slot 2 because it is used twice: once as the helper argument
            // and once as the return value.
            methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);

            // This label is placed after the store, so the scope of originalDescription starts
            // only once slot 2 holds a value.
            Label callVelradexHelperLabel = new Label();
            methodVisitor.visitLabel(callVelradexHelperLabel);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
            // addMapping returns void, so the operand stack is empty again before the description
            // is reloaded.
            methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/junit4/JUnit4TestNameMethodMapperHelper", "addMapping", "(Lorg/junit/runners/model/FrameworkMethod;Lorg/junit/runner/Description;)V", false);

            Label returnOriginalDescription = new Label();
            methodVisitor.visitLabel(returnOriginalDescription);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
            methodVisitor.visitInsn(Opcodes.ARETURN);

            // This label closes the scope of all three declared locals.
            Label methodEndLabel = new Label();
            methodVisitor.visitLabel(methodEndLabel);
            methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/core/TestingFrameworksClassVisitor;", null, callOriginalRenamedMethodLabel, methodEndLabel, 0);
            methodVisitor.visitLocalVariable("method", "Lorg/junit/runners/model/FrameworkMethod;", null, callOriginalRenamedMethodLabel, methodEndLabel, 1);
            methodVisitor.visitLocalVariable("originalDescription", "Lorg/junit/runner/Description;", null, callVelradexHelperLabel, methodEndLabel, 2);

            // The maximum stack depth is 2 because at most two references are pushed before each
            // call. Three locals fill slots 0 (this), 1 (method) and 2 (the description).
            methodVisitor.visitMaxs(2, 3);

            methodVisitor.visitEnd();
        } catch (Exception exception) {
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom methods org.junit.runners.model.FrameworkMethod.describeChild()", exception);
        }
    }
}
