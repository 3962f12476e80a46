package io.velradex.onpremise.agents.integrations.karate;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ALOAD;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.IFEQ;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKESTATIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKEVIRTUAL;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.RETURN;

/**
 * Adds to com.intuit.karate.core.ScenarioRuntime methods that wrap the existing ones,
 * renamed with the prefix slRenamed_:
 * <pre>
 * public void beforeRun() {
 *     slRenamed_beforeRun();
 *     KarateScenarioWeavingHelper.getInstance().beforeScenario(this);
 * }
 *
 * public void run() {
 *     if (KarateScenarioWeavingHelper.getInstance().shouldExecuteScenario(this)) {
 *         slRenamed_run();
 *     }
 * }
 *
 * public void afterRun() {
 *     slRenamed_afterRun();
 *     KarateScenarioWeavingHelper.getInstance().afterScenario(this);
 * }
 * </pre>
 */
public class ScenarioRuntimeEndVisitor implements ClassVisitEndVisitor {

    /**
     * All three methods are emitted inside one try block. A failure partway stops the rest, and
     * their InstrumentationMonitor entries are never recorded. Methods already emitted stay in the
     * class.
     */
    @Override
    public void visitEnd(ClassVisitor cv, String classBinaryName) {
        try {
            MethodVisitor mv;

            mv = cv.visitMethod(ACC_PUBLIC, "beforeRun", "()V", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            // The original beforeRun runs first, so beforeScenario sees the scenario after its own
            // setup. If the original throws, beforeScenario is not called.
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/ScenarioRuntime", "slRenamed_beforeRun", "()V", false);
            Label l1 = new Label();
            mv.visitLabel(l1);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper;", false);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "beforeScenario", "(Ljava/lang/Object;)V", false);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitInsn(RETURN);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLocalVariable("this", "Lcom/intuit/karate/core/ScenarioRuntime;", null, l0, l3, 0);
            // Max stack 2 is the helper instance plus this, which are on the stack together before
            // beforeScenario.
            mv.visitMaxs(2, 1);
            mv.visitEnd();

            InstrumentationMonitor.INSTANCE.addMethodAdded(classBinaryName, "beforeRun");

            mv = cv.visitMethod(ACC_PUBLIC, "run", "()V", null, null);
            mv.visitCode();
            Label l4 = new Label();
            mv.visitLabel(l4);
            // The helper is asked before the original run. The scenario body runs only when
            // shouldExecuteScenario returns true.
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper;", false);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "shouldExecuteScenario", "(Ljava/lang/Object;)Z", false);
            Label l5 = new Label();
            // IFEQ jumps when the boolean is 0 (false), going straight to RETURN and skipping
            // slRenamed_run.
            mv.visitJumpInsn(IFEQ, l5);
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/ScenarioRuntime", "slRenamed_run", "()V", false);
            // l5 is reached both by the skip jump and by falling through after slRenamed_run, so
            // both paths share one RETURN.
            mv.visitLabel(l5);
            mv.visitInsn(RETURN);
            Label l7 = new Label();
            mv.visitLabel(l7);
            mv.visitLocalVariable("this", "Lcom/intuit/karate/core/ScenarioRuntime;", null, l4, l7, 0);
            // Max stack 2 is reached when this is pushed on top of the helper for
            // shouldExecuteScenario. After the call only the boolean is left.
            mv.visitMaxs(2, 1);
            mv.visitEnd();

            InstrumentationMonitor.INSTANCE.addMethodAdded(classBinaryName, "run");

            mv = cv.visitMethod(ACC_PUBLIC, "afterRun", "()V", null, null);
            mv.visitCode();
            Label l8 = new Label();
            mv.visitLabel(l8);
            mv.visitVarInsn(ALOAD, 0);
            // afterScenario runs only after the original afterRun returns normally. No try/finally
            // is emitted, so an exception skips it.
            mv.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/ScenarioRuntime", "slRenamed_afterRun", "()V", false);
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper;", false);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "afterScenario", "(Ljava/lang/Object;)V", false);
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitInsn(RETURN);
            Label l11 = new Label();
            mv.visitLabel(l11);
            mv.visitLocalVariable("this", "Lcom/intuit/karate/core/ScenarioRuntime;", null, l8, l11, 0);
            mv.visitMaxs(2, 1);
            mv.visitEnd();

            InstrumentationMonitor.INSTANCE.addMethodAdded(classBinaryName, "afterRun");
        }
        catch (Exception e) {
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom methods beforeRun, run or afterRun", e);
        }
    }
}
