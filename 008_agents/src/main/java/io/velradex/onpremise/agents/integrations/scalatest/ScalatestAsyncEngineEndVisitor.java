/*
 * Adds a new public runTestImpl method to the visited class when its ASM visit ends. The generated
 * method first asks ScalatestWeavingHelper whether the named test should run. If the answer is
 * yes, it passes every argument on to slRenamed_runTestImpl and returns that Status. If the answer
 * is no, it looks up the test leaf in the engine's test map, builds the indented test text,
 * reports the test through Suite$.reportTestIgnoredByTIA and returns the succeeded status. The
 * class must already declare slRenamed_runTestImpl with the same descriptor, or the JVM fails the
 * call at link time. A successful addition is recorded with InstrumentationMonitor, and any
 * exception during generation is passed to AgentLifeCycle.
 */
package io.velradex.onpremise.agents.integrations.scalatest;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

public class ScalatestAsyncEngineEndVisitor implements ClassVisitEndVisitor
{
    private static final Logger LOGGER = LogFactory.getLogger(ScalatestAsyncEngineEndVisitor.class);

    @Override
    public void visitEnd(ClassVisitor classWriter, String visitedClassName) {

        try {

            LOGGER.debug("ScalatestAsyncEngineEndVisitor.visitEnd runTestImpl");

            // Generated runTestImpl delegates to the renamed original when the helper allows the test to run,
            // otherwise it reports the test as ignored and returns a succeeded status.
            MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC
                    , "runTestImpl", "(Lorg/scalatest/Suite;Ljava/lang/String;Lorg/scalatest/Args;ZZLscala/Function2;Lscala/concurrent/ExecutionContext;)Lorg/scalatest/Status;"
                    , null, null);

            // Instructions are emitted in execution order. Slots 0 to 7 hold this and the seven
            // parameters; each boolean takes one slot, so the first free slot is 8.
            methodVisitor.visitCode();

            Label start = new Label();
            methodVisitor.visitLabel(start);

            // The helper singleton is stored in slot 8 so it can be reloaded as the receiver of
            // startTest.
            methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper",
                    "getInstance", "()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
            methodVisitor.visitVarInsn(Opcodes.ASTORE, 8);

            Label instance = new Label();
            methodVisitor.visitLabel(instance);

            methodVisitor.visitVarInsn(Opcodes.ALOAD, 8);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
            // Calls startTest(theSuite, testName) and keeps its boolean result in slot 9.
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper",
                    "startTest", "(Ljava/lang/Object;Ljava/lang/String;)Z", false);
            methodVisitor.visitVarInsn(Opcodes.ISTORE, 9);

            Label shouldExecute = new Label();
            methodVisitor.visitLabel(shouldExecute);

            methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
            Label ifFalse = new Label();

            // IFEQ branches when slot 9 holds 0, meaning startTest returned false, which leads to
            // the ignored path.
            methodVisitor.visitJumpInsn(Opcodes.IFEQ, ifFalse);

            Label ifTrue = new Label();
            methodVisitor.visitLabel(ifTrue);

            // Reloads this and parameters 1 to 7 in declaration order to match the delegate's
            // descriptor. These 8 stack entries are one of the two stack peaks counted in
            // visitMaxs.
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
            methodVisitor.visitVarInsn(Opcodes.ILOAD, 4);
            methodVisitor.visitVarInsn(Opcodes.ILOAD, 5);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);

            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine", "slRenamed_runTestImpl",
                    "(Lorg/scalatest/Suite;Ljava/lang/String;Lorg/scalatest/Args;ZZLscala/Function2;Lscala/concurrent/ExecutionContext;)Lorg/scalatest/Status;", false);

            // Returns the Status from the delegate directly, so the ignored path below runs only
            // when startTest returned false.
            methodVisitor.visitInsn(Opcodes.ARETURN);
            methodVisitor.visitLabel(ifFalse);

            // The branch target needs a stack map frame. F_APPEND adds slot 8 (the helper type)
            // and slot 9 (an int) to the frame implied by the descriptor, with an empty stack.
            // Adding or moving locals before this label means this frame must change with them.
            methodVisitor.visitFrame(Opcodes.F_APPEND,2, new Object[] {"io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", Opcodes.INTEGER}, 0, null);

            Label theTest = new Label();
            methodVisitor.visitLabel(theTest);

            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            // AtomicReference.get returns Object, hence the cast to Bundle. Map.apply also returns
            // Object, hence the cast to TestLeaf; Scala's Map.apply throws if testName has no
            // entry.
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine", "atomic", "()Ljava/util/concurrent/atomic/AtomicReference;", false);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/concurrent/atomic/AtomicReference", "get", "()Ljava/lang/Object;", false);
            methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "org/scalatest/AsyncSuperEngine$Bundle");
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine$Bundle", "testsMap", "()Lscala/collection/immutable/Map;", false);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "scala/collection/immutable/Map", "apply", "(Ljava/lang/Object;)Ljava/lang/Object;", true);
            methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "org/scalatest/AsyncSuperEngine$TestLeaf");
            methodVisitor.visitVarInsn(Opcodes.ASTORE, 10);

            Label testTextWithOptionalPrefix = new Label();
            methodVisitor.visitLabel(testTextWithOptionalPrefix);

            // Computes prependChildPrefix(parent, testText) and stores the prefixed text in slot
            // 11.
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine$TestLeaf", "parent", "()Lorg/scalatest/AsyncSuperEngine$Branch;", false);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine$TestLeaf", "testText", "()Ljava/lang/String;", false);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine", "prependChildPrefix", "(Lorg/scalatest/AsyncSuperEngine$Branch;Ljava/lang/String;)Ljava/lang/String;", false);
            methodVisitor.visitVarInsn(Opcodes.ASTORE, 11);

            Label formatter = new Label();
            methodVisitor.visitLabel(formatter);

            // Calls getIndentedTextForTest(prefixed text, indentationLevel, includeIcon from slot
            // 4) and stores the IndentedText in slot 12. It is later passed where
            // reportTestIgnoredByTIA's descriptor expects a Formatter.
            methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/scalatest/Suite$", "MODULE$", "Lorg/scalatest/Suite$;");
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 11);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine$TestLeaf", "indentationLevel", "()I", false);
            methodVisitor.visitVarInsn(Opcodes.ILOAD, 4);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "getIndentedTextForTest", "(Ljava/lang/String;IZ)Lorg/scalatest/events/IndentedText;", false);
            methodVisitor.visitVarInsn(Opcodes.ASTORE, 12);
            // Pushes the Suite$ module again as the receiver, followed by seven arguments: suite,
            // reporter, tracker, testName, prefixed text, formatter and location. That is 8 stack
            // entries, matching the other stack peak.
            methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/scalatest/Suite$", "MODULE$", "Lorg/scalatest/Suite$;");

            methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Args", "reporter", "()Lorg/scalatest/Reporter;", false);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Args", "tracker", "()Lorg/scalatest/Tracker;", false);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 11);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 12);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/AsyncSuperEngine$TestLeaf", "location", "()Lscala/Option;", false);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "reportTestIgnoredByTIA", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V", false);
            // The ignored path returns the SucceededStatus singleton, so the caller receives a
            // completed status without the test running.
            methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/scalatest/SucceededStatus$", "MODULE$", "Lorg/scalatest/SucceededStatus$;");

            methodVisitor.visitInsn(Opcodes.ARETURN);

            Label end = new Label();
            methodVisitor.visitLabel(end);

            // This is debug information only. Parameters span the whole method, while each
            // generated local is scoped from the label where it is first stored up to end.
            methodVisitor.visitLocalVariable("this", "Lorg/scalatest/AsyncSuperEngine;", null, start, end, 0);
            methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, start, end, 1);
            methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, start, end, 2);
            methodVisitor.visitLocalVariable("args", "Lorg/scalatest/Args;", null, start, end, 3);
            methodVisitor.visitLocalVariable("includeIcon", "Z", null, start, end, 4);
            methodVisitor.visitLocalVariable("parallelAsyncTestExecution", "Z", null, start, end, 5);
            methodVisitor.visitLocalVariable("invokeWithFixture", "Lscala/Function2;", "Lscala/Function2<Lorg/scalatest/AsyncSuperEngine$TestLeaf;Lscala/Function1<Lscala/util/Try<Lorg/scalatest/Outcome;>;Lscala/runtime/BoxedUnit;>;Lorg/scalatest/AsyncOutcome;>;", start, end, 6);
            methodVisitor.visitLocalVariable("executionContext", "Lscala/concurrent/ExecutionContext;", null, start, end, 7);
            methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, instance, end, 8);
            methodVisitor.visitLocalVariable("shouldExecute", "Z", null, shouldExecute, end, 9);
            methodVisitor.visitLocalVariable("theTest", "Lorg/scalatest/AsyncSuperEngine$TestLeaf;", null, theTest, end, 10);
            methodVisitor.visitLocalVariable("testTextWithOptionalPrefix", "Ljava/lang/String;", null, testTextWithOptionalPrefix, end, 11);
            methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/IndentedText;", null, formatter, end, 12);

            // A max stack of 8 comes from the two call sites that each push 8 entries. A max
            // locals of 13 covers slots 0 to 12.
            methodVisitor.visitMaxs(8, 13);

            methodVisitor.visitEnd();

            // Recorded only after visitEnd completes, because an exception thrown earlier skips
            // this line.
            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "runTestImpl");
        }
        catch(Exception exception)
        {
            // Generation failures are reported rather than rethrown, so this visitEnd call returns
            // normally even when the method could not be added.
            AgentLifeCycle.notifyInstrumentClassException(getClass()
                    , "adding custom method invoke for Scalatest Async Engine", exception);
        }
    }
}
