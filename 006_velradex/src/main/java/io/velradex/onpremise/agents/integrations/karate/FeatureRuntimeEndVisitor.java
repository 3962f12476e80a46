/*
 * When a class has been visited, appends a new public no-argument run method. That method first
 * calls slRenamed_run()V on the same FeatureRuntime object, then passes the object to the Karate
 * feature weaving helper's processTagIgnoredFeatures. The paired creator lists run()V in its
 * methodsToRename map. The added method is recorded with the instrumentation monitor, and any
 * exception while emitting is reported instead of thrown.
 */
package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

public class FeatureRuntimeEndVisitor implements ClassVisitEndVisitor {

    @Override
    public void visitEnd(ClassVisitor classWriter, String visitedClassName) {
        try {
            MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "run", "()V", null, null);
            methodVisitor.visitCode();
            Label label0 = new Label();
            methodVisitor.visitLabel(label0);
            // The renamed body runs first, so the helper sees the FeatureRuntime only after that
            // call has returned normally.
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/intuit/karate/core/FeatureRuntime", "slRenamed_run", "()V", false);
            Label label1 = new Label();
            methodVisitor.visitLabel(label1);
            // The helper is reached through its static getInstance, and this is then passed as a
            // plain Object.
            methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateFeatureWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateFeatureWeavingHelper;", false);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateFeatureWeavingHelper", "processTagIgnoredFeatures", "(Ljava/lang/Object;)V", false);
            Label label2 = new Label();
            methodVisitor.visitLabel(label2);
            methodVisitor.visitInsn(Opcodes.RETURN);
            Label label3 = new Label();
            methodVisitor.visitLabel(label3);
            // The entry for this covers the whole method, from label0 to label3, in slot 0.
            methodVisitor.visitLocalVariable("this", "Lcom/intuit/karate/core/FeatureRuntime;", null, label0, label3, 0);
            // The values are given explicitly and must fit the code above: at most two stack slots
            // (helper plus this) and one local (this).
            methodVisitor.visitMaxs(2, 1);
            methodVisitor.visitEnd();
            // Only reached when every emit call succeeded, so a failed emission is not counted as
            // an added method.
            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "run");
        }
        catch (Exception exception){
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method 'run'", exception);
        }
    }
}
