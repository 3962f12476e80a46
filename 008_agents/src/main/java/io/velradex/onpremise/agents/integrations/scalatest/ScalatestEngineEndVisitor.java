/*
 * Runs when ASM reaches the end of SuperEngine, once the original runTestImpl has already been
 * renamed to slRenamed_runTestImpl, and emits the replacement method's bytecode by hand. The new
 * body branches on ScalatestWeavingHelper.startTest. On the run path it forwards all five
 * arguments to the renamed method. On the skip path it rebuilds the engine's test text and
 * formatter before reporting. Any exception while writing the method is passed to AgentLifeCycle
 * instead of being thrown, and a method that was written is recorded with InstrumentationMonitor.
 */
package io.velradex.onpremise.agents.integrations.scalatest;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

/**
 * Adds to org.scalatest.SuperEngine a runTestImpl that delegates to the renamed original when
 * ScalatestWeavingHelper lets the test run; otherwise it reports the test as ignored by TIA through
 * Suite$.reportTestIgnoredByTIA (added by ScalatestSuiteEndVisitor) and returns a succeeded status.
 * Same as ScalatestAsyncEngineEndVisitor, for the synchronous engine.
 */
public class ScalatestEngineEndVisitor implements ClassVisitEndVisitor {

    /**
     * JVM internal names with slashes, as ASM instructions need them.
     */
    private static final String HELPER = "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper";
    private static final String ENGINE = "org/scalatest/SuperEngine";

    @Override
    public void visitEnd(ClassVisitor classWriter, String visitedClassName) {
        try {
            // Locals: 0 this, 1 theSuite, 2 testName, 3 args, 4 includeIcon, 5 invokeWithFixture,
            // then 6 helper, 7 shouldExecute, 8 theTest, 9 test text, 10 formatter.
            MethodVisitor mv = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "runTestImpl",
                    ScalatestEngineMethodVisitorCreator.RUN_TEST_IMPL_DESC, null, null);
            mv.visitCode();
            Label start = new Label();
            // This label starts the range over which "this" is declared as a local variable below.
            mv.visitLabel(start);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, HELPER, "getInstance", "()L" + HELPER + ";", false);
            mv.visitVarInsn(Opcodes.ASTORE, 6);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            // The helper gets the suite and test name; the boolean it returns is kept in local 7
            // for the branch.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, HELPER, "startTest", "(Ljava/lang/Object;Ljava/lang/String;)Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, 7);
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            Label ignored = new Label();
            // IFEQ jumps when startTest returned false (0), which takes the skip path.
            mv.visitJumpInsn(Opcodes.IFEQ, ignored);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            // The renamed original receives the same arguments in the same order, and its Status
            // is returned unchanged.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE, "slRenamed_runTestImpl",
                    ScalatestEngineMethodVisitorCreator.RUN_TEST_IMPL_DESC, false);
            mv.visitInsn(Opcodes.ARETURN);

            mv.visitLabel(ignored);
            // The jump target needs a stack map frame. F_APPEND adds locals 6 and 7 (helper, int)
            // to the parameter frame, and the stack is empty here.
            mv.visitFrame(Opcodes.F_APPEND, 2, new Object[]{HELPER, Opcodes.INTEGER}, 0, null);
            // theTest = atomic().get().testsMap().apply(testName)
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE, "atomic", "()Ljava/util/concurrent/atomic/AtomicReference;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/concurrent/atomic/AtomicReference", "get", "()Ljava/lang/Object;", false);
            // AtomicReference.get returns Object, so it is cast to SuperEngine$Bundle before
            // testsMap can be called.
            mv.visitTypeInsn(Opcodes.CHECKCAST, ENGINE + "$Bundle");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE + "$Bundle", "testsMap", "()Lscala/collection/immutable/Map;", false);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            // Scala's Map is an interface, hence INVOKEINTERFACE with the itf flag true. apply
            // takes and returns Object because of erasure, so the result is cast to TestLeaf next.
            mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "scala/collection/immutable/Map", "apply", "(Ljava/lang/Object;)Ljava/lang/Object;", true);
            mv.visitTypeInsn(Opcodes.CHECKCAST, ENGINE + "$TestLeaf");
            mv.visitVarInsn(Opcodes.ASTORE, 8);
            // the test text as the engine reports it: prependChildPrefix(theTest.parent(), theTest.testText())
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.ALOAD, 8);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE + "$TestLeaf", "parent", "()L" + ENGINE + "$Branch;", false);
            mv.visitVarInsn(Opcodes.ALOAD, 8);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE + "$TestLeaf", "testText", "()Ljava/lang/String;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE, "prependChildPrefix", "(L" + ENGINE + "$Branch;Ljava/lang/String;)Ljava/lang/String;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 9);
            // formatter = Suite$.MODULE$.getIndentedTextForTest(text, theTest.indentationLevel(), includeIcon)
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/scalatest/Suite$", "MODULE$", "Lorg/scalatest/Suite$;");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitVarInsn(Opcodes.ALOAD, 8);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE + "$TestLeaf", "indentationLevel", "()I", false);
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            // The result is an IndentedText, stored in local 10 and later passed where
            // reportTestIgnoredByTIA expects a Formatter.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "getIndentedTextForTest", "(Ljava/lang/String;IZ)Lorg/scalatest/events/IndentedText;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 10);
            // Suite$.MODULE$.reportTestIgnoredByTIA(theSuite, args.reporter(), args.tracker(), testName, text, formatter, theTest.location())
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/scalatest/Suite$", "MODULE$", "Lorg/scalatest/Suite$;");
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Args", "reporter", "()Lorg/scalatest/Reporter;", false);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Args", "tracker", "()Lorg/scalatest/Tracker;", false);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitVarInsn(Opcodes.ALOAD, 10);
            mv.visitVarInsn(Opcodes.ALOAD, 8);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, ENGINE + "$TestLeaf", "location", "()Lscala/Option;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "reportTestIgnoredByTIA",
                    "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V", false);
            // On the skip path the method returns the SucceededStatus singleton instead of running
            // the test.
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/scalatest/SucceededStatus$", "MODULE$", "Lorg/scalatest/SucceededStatus$;");
            mv.visitInsn(Opcodes.ARETURN);
            Label end = new Label();
            mv.visitLabel(end);
            // Only "this" is given a local variable entry, from start to end; the other locals
            // carry no names.
            mv.visitLocalVariable("this", "L" + ENGINE + ";", null, start, end, 0);
            // Max stack 8: Suite$, suite, reporter, tracker, name, text, formatter, location.
            mv.visitMaxs(8, 11);
            mv.visitEnd();
            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "runTestImpl");
        } catch (Exception exception) {
            // A failure is reported with the class and a description of the step instead of being
            // rethrown.
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method runTestImpl for Scalatest Engine", exception);
        }
    }
}
