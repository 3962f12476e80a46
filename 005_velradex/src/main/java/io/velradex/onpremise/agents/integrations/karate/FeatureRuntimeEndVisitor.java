package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ALOAD;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKESTATIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKEVIRTUAL;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.RETURN;

/**
 * Adds to com.intuit.karate.core.FeatureRuntime a method <code>run()</code> that wraps the
 * existing one, renamed to slRenamed_run:
 * <pre>
 * public void run() {
 *     slRenamed_run();
 *     KarateFeatureWeavingHelper.getInstance().processTagIgnoredFeatures(this);
 * }
 * </pre>
 */
public class FeatureRuntimeEndVisitor implements ClassVisitEndVisitor {

    /**
     * Runs once the class has been visited and appends a new public run(). The emitted call
     * targets slRenamed_run, so FeatureRuntime must contain that method, or the call fails at
     * runtime with NoSuchMethodError.
     */
    @Override
    public void visitEnd(ClassVisitor cv, String classBinaryName) {
        try {
            MethodVisitor mv;

            mv = cv.visitMethod(ACC_PUBLIC, "run", "()V", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            // Pushes this as the receiver for the call to the original method.
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/FeatureRuntime", "slRenamed_run", "()V", false);
            Label l1 = new Label();
            mv.visitLabel(l1);
            // The original run finishes before the helper is called. If it throws,
            // processTagIgnoredFeatures is skipped because no handler is emitted.
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateFeatureWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateFeatureWeavingHelper;", false);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateFeatureWeavingHelper", "processTagIgnoredFeatures", "(Ljava/lang/Object;)V", false);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitInsn(RETURN);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLocalVariable("this", "Lcom/intuit/karate/core/FeatureRuntime;", null, l0, l3, 0);
            // Max stack 2 covers the helper instance plus this during processTagIgnoredFeatures.
            // The single local is this.
            mv.visitMaxs(2, 1);
            mv.visitEnd();

            // Recorded only after the method is fully emitted. An exception in the steps above
            // skips this.
            InstrumentationMonitor.INSTANCE.addMethodAdded(classBinaryName, "run");
        }
        catch (Exception e) {
            // The exception is reported here and not rethrown.
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method 'run'", e);
        }
    }
}
