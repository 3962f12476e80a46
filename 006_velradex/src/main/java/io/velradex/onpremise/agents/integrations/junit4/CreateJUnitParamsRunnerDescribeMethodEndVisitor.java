/*
 * Adds a public method describeMethod(FrameworkMethod) to the visited class at the end of its
 * visit, writing the body directly as bytecode. The generated body asks the runner's
 * parameterisedRunner field for describeParameterisedMethod(method). When that returns null, it
 * falls back to this.describeChild(method). It then passes the method and the chosen Description
 * to JUnit4TestNameMethodMapperHelper.addMapping and returns the Description. Every field and
 * method owner in the instructions is named as junitparams/JUnitParamsRunner.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

public class CreateJUnitParamsRunnerDescribeMethodEndVisitor implements ClassVisitEndVisitor {

  @Override
  public void visitEnd(ClassVisitor classWriter, String visitedClassName) {
    try {
      // The descriptor takes a FrameworkMethod and returns a Description, with no generic
      // signature and no declared exceptions.
      MethodVisitor methodVisitor = classWriter
          .visitMethod(Opcodes.ACC_PUBLIC, "describeMethod",
              "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;", null,
              null);
      methodVisitor.visitCode();
      Label label0 = new Label();
      methodVisitor.visitLabel(label0);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
      methodVisitor
          .visitFieldInsn(Opcodes.GETFIELD, "junitparams/JUnitParamsRunner", "parameterisedRunner",
              "Ljunitparams/internal/ParameterisedTestClassRunner;");
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
      methodVisitor
          .visitMethodInsn(Opcodes.INVOKEVIRTUAL, "junitparams/internal/ParameterisedTestClassRunner",
              "describeParameterisedMethod", "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;",
              false);
      // Slot 2 holds the candidate Description; slots 0 and 1 are this and the method argument.
      methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);
      Label label1 = new Label();
      methodVisitor.visitLabel(label1);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
      Label label2 = new Label();
      // A non-null result skips the describeChild fallback and jumps straight to the mapping call.
      methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label2);
      Label label3 = new Label();
      methodVisitor.visitLabel(label3);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
      methodVisitor
          .visitMethodInsn(Opcodes.INVOKEVIRTUAL, "junitparams/JUnitParamsRunner", "describeChild",
              "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;", false);
      methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);
      methodVisitor.visitLabel(label2);
      // The frame at this merge point declares slot 2 as a Description, so the verifier accepts
      // both paths joining here.
      methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[]{"org/junit/runner/Description"}, 0, null);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
      // The mapping runs on both paths, with whichever Description was kept in slot 2.
      methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC,
          "io/velradex/onpremise/agents/integrations/junit4/JUnit4TestNameMethodMapperHelper",
          "addMapping",
          "(Lorg/junit/runners/model/FrameworkMethod;Lorg/junit/runner/Description;)V", false);
      Label label4 = new Label();
      methodVisitor.visitLabel(label4);
      methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
      methodVisitor.visitInsn(Opcodes.ARETURN);
      Label label5 = new Label();
      methodVisitor.visitLabel(label5);
      methodVisitor.visitLocalVariable("this", "Ljunitparams/JUnitParamsRunner;", null, label0, label5, 0);
      methodVisitor.visitLocalVariable("method", "Lorg/junit/runners/model/FrameworkMethod;", null, label0, label5, 1);
      methodVisitor.visitLocalVariable("child", "Lorg/junit/runner/Description;", null, label1, label5, 2);
      // The stack peaks at two values, a receiver plus one argument per call; the three locals are
      // this, method and child.
      methodVisitor.visitMaxs(2, 3);
      methodVisitor.visitEnd();
      InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName,
          "Description describeMethod(Frameworkmethod method)");
    } catch (Exception exception) {
      // A failure at any step is reported instead of thrown, so it does not propagate out of
      // visitEnd.
      AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom methods org.junit.runners.model.FrameworkMethod.describeMethod(). Possible JUnitParamsRunner in version 1.0.2 or lower", exception);
    }
  }

}
