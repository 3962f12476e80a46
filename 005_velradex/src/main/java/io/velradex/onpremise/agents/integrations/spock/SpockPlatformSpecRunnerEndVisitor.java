/*
 * Adds to the class being written a protected varargs invoke(SpockExecutionContext, Object,
 * MethodInfo, Object[]) method whose bytecode first asks SpockSpecificationWeavingHelper whether
 * to proceed. When allowed, it times a call to slRenamed_invoke on the same runner and reports the
 * elapsed milliseconds, but only for feature methods. visitEnd is the only entry point and emits
 * the whole method in one pass. Success is recorded with InstrumentationMonitor; an exception
 * while emitting goes to AgentLifeCycle instead, and nothing is recorded as added.
 */
package io.velradex.onpremise.agents.integrations.spock;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ACC_PROTECTED;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ACC_VARARGS;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ALOAD;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ASTORE;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.GETSTATIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.IFEQ;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.IFNULL;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.IF_ACMPNE;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKESTATIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKEVIRTUAL;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.LLOAD;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.LSTORE;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.LSUB;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.RETURN;

public class SpockPlatformSpecRunnerEndVisitor implements ClassVisitEndVisitor {

    /**
     * Runs once the visited class has been read, so the generated method is written through
     * classWriter into the output class; visitedClassName is used only for the monitor record.
     */
    @Override
    public void visitEnd(ClassVisitor classWriter, String visitedClassName) {
        MethodVisitor methodVisitor;
        try {
            // Generates an invoke method that calls the renamed original and reports the duration of feature methods
            methodVisitor = classWriter.visitMethod(ACC_PROTECTED + ACC_VARARGS, "invoke", "(Lorg/spockframework/runtime/SpockExecutionContext;Ljava/lang/Object;Lorg/spockframework/runtime/model/MethodInfo;[Ljava/lang/Object;)V",
                    null, null);
            methodVisitor.visitCode();
            Label label0 = new Label();
            methodVisitor.visitLabel(label0);
            // The helper is fetched once and kept in local slot 5, so the pre-check and the report
            // use the same instance.
            methodVisitor.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/spock/SpockSpecificationWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/spock/SpockSpecificationWeavingHelper;", false);
            methodVisitor.visitVarInsn(ASTORE, 5);
            Label label1 = new Label();
            methodVisitor.visitLabel(label1);
            methodVisitor.visitVarInsn(ALOAD, 5);
            methodVisitor.visitVarInsn(ALOAD, 1);
            methodVisitor.visitVarInsn(ALOAD, 2);
            methodVisitor.visitVarInsn(ALOAD, 3);
            methodVisitor.visitVarInsn(ALOAD, 4);
            // Slots 1 to 4 are the four declared parameters, passed through unchanged; a false
            // result jumps straight to the final return, so the delegate is never called and
            // nothing is reported.
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/spock/SpockSpecificationWeavingHelper", "shouldExecuteFeature", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;[Ljava/lang/Object;)Z", false);
            Label label2 = new Label();
            methodVisitor.visitJumpInsn(IFEQ, label2);
            Label label3 = new Label();
            methodVisitor.visitLabel(label3);
            // The start time goes in long slot 6, occupying slots 6 and 7, and is taken just
            // before the delegate call so the measurement covers only that call.
            methodVisitor.visitMethodInsn(INVOKESTATIC, "java/lang/System", "currentTimeMillis", "()J", false);
            methodVisitor.visitVarInsn(LSTORE, 6);
            Label label4 = new Label();
            methodVisitor.visitLabel(label4);
            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitVarInsn(ALOAD, 1);
            methodVisitor.visitVarInsn(ALOAD, 2);
            methodVisitor.visitVarInsn(ALOAD, 3);
            methodVisitor.visitVarInsn(ALOAD, 4);
            // Delegates to slRenamed_invoke on this, which must exist on PlatformSpecRunner with
            // the same descriptor or the call fails at run time. No handler surrounds it, so an
            // exception thrown here leaves the method without a report.
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/spockframework/runtime/PlatformSpecRunner", "slRenamed_invoke", "(Lorg/spockframework/runtime/SpockExecutionContext;Ljava/lang/Object;Lorg/spockframework/runtime/model/MethodInfo;[Ljava/lang/Object;)V", false);
            Label label5 = new Label();
            methodVisitor.visitLabel(label5);
            methodVisitor.visitVarInsn(ALOAD, 3);
            // A null method skips reporting and jumps to the return.
            methodVisitor.visitJumpInsn(IFNULL, label2);
            methodVisitor.visitVarInsn(ALOAD, 3);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/spockframework/runtime/model/MethodInfo", "getKind", "()Lorg/spockframework/runtime/model/MethodKind;", false);
            methodVisitor.visitFieldInsn(GETSTATIC, "org/spockframework/runtime/model/MethodKind", "FEATURE", "Lorg/spockframework/runtime/model/MethodKind;");
            // IF_ACMPNE compares the kind by reference against the FEATURE enum constant; any
            // other kind returns without a report.
            methodVisitor.visitJumpInsn(IF_ACMPNE, label2);
            Label label6 = new Label();
            methodVisitor.visitLabel(label6);
            methodVisitor.visitMethodInsn(INVOKESTATIC, "java/lang/System", "currentTimeMillis", "()J", false);
            methodVisitor.visitVarInsn(LSTORE, 8);
            Label label7 = new Label();
            methodVisitor.visitLabel(label7);
            methodVisitor.visitVarInsn(ALOAD, 5);
            methodVisitor.visitVarInsn(ALOAD, 1);
            methodVisitor.visitVarInsn(LLOAD, 8);
            methodVisitor.visitVarInsn(LLOAD, 6);
            // The duration is end minus start; with start 1000 and end 1250, afterFeatureInvoke
            // receives the context and 250.
            methodVisitor.visitInsn(LSUB);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/spock/SpockSpecificationWeavingHelper", "afterFeatureInvoke", "(Ljava/lang/Object;J)V", false);
            methodVisitor.visitLabel(label2);
            methodVisitor.visitInsn(RETURN);
            Label label8 = new Label();
            methodVisitor.visitLabel(label8);
            // Local variable entries only give debuggers names and scopes; start and end are valid
            // up to the shared return label, the rest through the closing label.
            methodVisitor.visitLocalVariable("end", "J", null, label7, label2, 8);
            methodVisitor.visitLocalVariable("start", "J", null, label4, label2, 6);
            methodVisitor.visitLocalVariable("this", "Lorg/spockframework/runtime/PlatformSpecRunner;", null, label0, label8, 0);
            methodVisitor.visitLocalVariable("context", "Lorg/spockframework/runtime/SpockExecutionContext;", null, label0, label8, 1);
            methodVisitor.visitLocalVariable("target", "Ljava/lang/Object;", null, label0, label8, 2);
            methodVisitor.visitLocalVariable("method", "Lorg/spockframework/runtime/model/MethodInfo;", null, label0, label8, 3);
            methodVisitor.visitLocalVariable("arguments", "[Ljava/lang/Object;", null, label0, label8, 4);
            methodVisitor.visitLocalVariable("spockSpecificationWeavingHelper", "Lio/velradex/onpremise/agents/integrations/spock/SpockSpecificationWeavingHelper;", null, label1, label8, 5);
            // Max stack 6 is reached at the report call: helper, context and two longs of two
            // slots each before LSUB. Max locals 10 covers slots 0 to 4 for this and the
            // parameters, 5 for the helper, 6 and 7 for start, and 8 and 9 for end.
            methodVisitor.visitMaxs(6, 10);
            methodVisitor.visitEnd();
            // Reached only when every emit call above has succeeded.
            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "invoke");
        } catch (Exception e) {
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Spock PlatformSpecRunner", e);
        }
    }
}
