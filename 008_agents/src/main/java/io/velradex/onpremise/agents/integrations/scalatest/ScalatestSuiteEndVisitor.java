/*
 * Adds six public bridge methods to the class being written by ASM, one for each ScalaTest test
 * outcome: succeeded, failed, ignored, ignored by TIA, canceled and pending. Each generated body
 * first fetches the ScalatestWeavingHelper singleton and hands it the suite, test name and test
 * text, plus the duration for succeeded, failed and pending. It then forwards all of its own
 * arguments unchanged to a slRenamed_ method on org/scalatest/Suite$ and returns void. Each bridge
 * is emitted inside its own try block, so a failure is passed to AgentLifeCycle and the remaining
 * bridges are still added. A bridge is recorded with InstrumentationMonitor only when its emission
 * finishes without throwing.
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

/**
 * Holds no per-class state beyond the shared logger, so one instance can serve any number of class
 * visits. visitEnd must run while the ClassVisitor still accepts new methods, which in ASM means
 * before that visitor's own visitEnd.
 */
public class ScalatestSuiteEndVisitor implements ClassVisitEndVisitor 
{
	private static final Logger LOGGER = LogFactory.getLogger(ScalatestSuiteEndVisitor.class);

	/**
	 * Each call declares all six methods again, so it has to run once per visited class. The six
	 * add steps share no state, so their order only decides the method order in the output class.
	 * A failure in one step does not skip the steps after it.
	 */
	@Override
	public void visitEnd(ClassVisitor classWriter, String visitedClassName)
	{
		addMethodReportTestSucceeded(classWriter, visitedClassName);
		addMethodReportTestFailed(classWriter, visitedClassName);
		addMethodReportTestIgnored(classWriter, visitedClassName);
		addMethodReportTestIgnoredByTIA(classWriter, visitedClassName);
		addMethodReportTestCanceled(classWriter, visitedClassName);
		addMethodReportTestPending(classWriter, visitedClassName);
	}

	/**
	 * Emits reportTestSucceeded(Suite, Reporter, Tracker, String testName, String testText,
	 * IndexedSeq recordedEvents, long duration, Formatter, Option rerunnable, Option location).
	 * Slot 0 is this and the parameters fill slots 1 to 11, with the long taking 7 and 8, so 12 is
	 * the first free slot and it holds the helper.
	 */
	private void addMethodReportTestSucceeded(ClassVisitor classWriter, String visitedClassName)
	{
		try
		{
			// The debug line is written before any bytecode is emitted, so if emission fails later
			// the log still shows which bridge was being built.
			LOGGER.debug("ScalatestSuiteEndVisitor.visitEnd reportTestSucceeded");

			// ACC_PUBLIC without ACC_STATIC makes this an instance method, which is why slot 0
			// holds this and the arguments start at slot 1. The two nulls mean the method has no
			// generic signature and no declared exceptions.
			MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "reportTestSucceeded", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;JLorg/scalatest/events/Formatter;Lscala/Option;Lscala/Option;)V", null, null);
			// ASM requires visitCode before the first instruction or label of a method body.
			methodVisitor.visitCode();

			// l0 marks the start of the body and opens the scope of this and of every parameter in
			// the local variable table.
			Label l0 = new Label();
			methodVisitor.visitLabel(l0);

			// The no-argument static call leaves the helper reference on the operand stack. The
			// owner, name and descriptor must match the helper class exactly, or the instrumented
			// class throws NoSuchMethodError the first time the bridge runs.
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC,"io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper","getInstance","()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
			// The helper is kept in slot 12, past every parameter. A lower slot would overwrite an
			// argument that the delegation call further down still has to load.
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 12);

			// l1 opens the scope of the helper local, because slot 12 holds no value until the
			// store above has run.
			Label l1 = new Label();
			methodVisitor.visitLabel(l1);
			
			// Pushes the helper, the suite (slot 1), testName (4), testText (5) and the duration
			// (LLOAD 7, two stack words), matching succeededTest(Object, String, String, long).
			// The suite is typed as Object in the helper's descriptor.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 12);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 7);
			// The helper runs before ScalaTest's own reporting. The generated body has no
			// exception handler, so anything the helper throws reaches the caller and the
			// delegation below never runs.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL,"io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "succeededTest","(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;J)V", false);
			
			Label l2 = new Label();
			methodVisitor.visitLabel(l2);
			// Rebuilds the full argument list with this as the receiver, then slots 1 to 11 in
			// declaration order. After LLOAD 7 the next reference comes from slot 9, because the
			// long also occupies slot 8.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 7);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 9);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 11);

			// An invokevirtual on org/scalatest/Suite$ with this as the receiver means the visited
			// class must be Suite$ or a subtype, or the verifier rejects the class. The descriptor
			// is the same as the bridge's own, so the slRenamed_ target receives exactly the
			// arguments the bridge was called with.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL,"org/scalatest/Suite$","slRenamed_reportTestSucceeded", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;JLorg/scalatest/events/Formatter;Lscala/Option;Lscala/Option;)V", false);
			Label l3 = new Label();
			methodVisitor.visitLabel(l3);
			// Void return, since the delegation leaves nothing on the stack.
			methodVisitor.visitInsn(Opcodes.RETURN);
			// l4 marks the end of the body and closes the scope of every local declared below.
			Label l4 = new Label();
			methodVisitor.visitLabel(l4);
			// The local variable entries are debug information only: they give debuggers names for
			// the slots and do not affect execution. Their slot numbers follow the same layout as
			// the loads above.
			methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestSuiteTransformationTest;", null, l0, l4, 0);
			methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, l0, l4, 1);
			methodVisitor.visitLocalVariable("report", "Lorg/scalatest/Reporter;", null, l0, l4, 2);
			methodVisitor.visitLocalVariable("tracker", "Lorg/scalatest/Tracker;", null, l0, l4, 3);
			methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, l0, l4, 4);
			methodVisitor.visitLocalVariable("testText", "Ljava/lang/String;", null, l0, l4, 5);
			methodVisitor.visitLocalVariable("recordedEvents", "Lscala/collection/immutable/IndexedSeq;", "Lscala/collection/immutable/IndexedSeq<Lorg/scalatest/events/RecordableEvent;>;", l0, l4, 6);
			// The duration is declared at slot 7 only; slot 8 is the second half of the long,
			// which is why formatter is declared at 9.
			methodVisitor.visitLocalVariable("duration", "J", null, l0, l4, 7);
			methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/Formatter;", null, l0, l4, 9);
			methodVisitor.visitLocalVariable("rerunnable", "Lscala/Option;", "Lscala/Option<Ljava/lang/String;>;", l0, l4, 10);
			methodVisitor.visitLocalVariable("location", "Lscala/Option;", "Lscala/Option<Lorg/scalatest/events/Location;>;", l0, l4, 11);
			methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, l1, l4, 12);
			// Worked numbers: the deepest stack is at the delegation call, with this (1) + six
			// references (6) + long (2) + three references (3) = 12. maxLocals 13 covers slots 0
			// to 12. ASM uses these values as given unless the writer was created to compute
			// maxima, and values that are too small make the verifier reject the class.
			methodVisitor.visitMaxs(12, 13);
			// Closes the method; ASM expects visitEnd after visitMaxs and before the next member
			// is added.
			methodVisitor.visitEnd();
			
			// Reached only if every emission call above returned normally; an exception anywhere
			// earlier skips this registration and goes to the catch.
			InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "reportTestSucceeded");
		}
		catch(Exception exception)
		{
			// The exception is reported with this class and a fixed message and is not rethrown,
			// so visitEnd goes on to the next bridge. All six methods use this same message, so
			// the debug line logged earlier is what tells which bridge failed.
			AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Scalatest Suite", exception);
		}
	}

	/**
	 * Emits reportTestFailed(Suite, Reporter, Throwable, testName, testText, IndexedSeq
	 * recordedEvents, Option rerunnable, Tracker, long duration, Formatter, Option location). Here
	 * the throwable is at slot 3, rerunnable at 7, tracker at 8, duration at 9 and 10, formatter
	 * at 11 and location at 12, leaving slot 13 for the helper.
	 */
	private void addMethodReportTestFailed(ClassVisitor classWriter, String visitedClassName)
	{
		try
		{
			LOGGER.debug("ScalatestSuiteEndVisitor.visitEnd addMethodReportTestFailed");

			MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "reportTestFailed","(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Ljava/lang/Throwable;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;Lscala/Option;Lorg/scalatest/Tracker;JLorg/scalatest/events/Formatter;Lscala/Option;)V", null, null);
			methodVisitor.visitCode();

			Label l0 = new Label();
			methodVisitor.visitLabel(l0);
			
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
			// Slot 13 is the first slot past the last parameter, location at 12.
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 13);
			
			Label l1 = new Label();
			methodVisitor.visitLabel(l1);
			// failedTest receives the suite, name, text and the duration from slots 9 and 10. The
			// Throwable in slot 3 goes only to the delegation, not to the helper.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 13);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 9);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "failedTest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;J)V", false);
			Label l2 = new Label();
			methodVisitor.visitLabel(l2);
			// The load order follows this descriptor, in which the tracker comes after the
			// rerunnable option, unlike in the succeeded bridge.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 8);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 9);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 11);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 12);
			// Same receiver rule as the succeeded bridge: this must be a Suite$ instance for
			// invokevirtual to verify.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "slRenamed_reportTestFailed", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Ljava/lang/Throwable;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;Lscala/Option;Lorg/scalatest/Tracker;JLorg/scalatest/events/Formatter;Lscala/Option;)V", false);
			Label l3 = new Label();
			methodVisitor.visitLabel(l3);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			methodVisitor.visitLabel(l4);
			methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestSuiteTransformationTest;", null, l0, l4, 0);
			methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, l0, l4, 1);
			methodVisitor.visitLocalVariable("report", "Lorg/scalatest/Reporter;", null, l0, l4, 2);
			methodVisitor.visitLocalVariable("throwable", "Ljava/lang/Throwable;", null, l0, l4, 3);
			methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, l0, l4, 4);
			methodVisitor.visitLocalVariable("testText", "Ljava/lang/String;", null, l0, l4, 5);
			methodVisitor.visitLocalVariable("recordedEvents", "Lscala/collection/immutable/IndexedSeq;", "Lscala/collection/immutable/IndexedSeq<Lorg/scalatest/events/RecordableEvent;>;", l0, l4, 6);
			methodVisitor.visitLocalVariable("rerunnable", "Lscala/Option;", "Lscala/Option<Ljava/lang/String;>;", l0, l4, 7);
			methodVisitor.visitLocalVariable("tracker", "Lorg/scalatest/Tracker;", null, l0, l4, 8);
			methodVisitor.visitLocalVariable("duration", "J", null, l0, l4, 9);
			methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/Formatter;", null, l0, l4, 11);
			methodVisitor.visitLocalVariable("location", "Lscala/Option;", "Lscala/Option<Lorg/scalatest/events/Location;>;", l0, l4, 12);
			methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, l1, l4, 13);
			// Worked numbers: this (1) + eight references (8) + long (2) + two references (2) = 13
			// stack words at the delegation. maxLocals 14 covers slots 0 to 13.
			methodVisitor.visitMaxs(13, 14);
			methodVisitor.visitEnd();
		
			InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "reportTestFailed");
		}
		catch(Exception exception)
		{
			AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Scalatest Suite", exception);
		}
	}

	/**
	 * Emits reportTestIgnored(Suite, Reporter, Tracker, testName, testText, Formatter, Option
	 * location), which has no recorded events and no duration. The seven parameters use slots 1 to
	 * 7, so the helper goes in slot 8.
	 */
	private void addMethodReportTestIgnored(ClassVisitor classWriter, String visitedClassName)
	{
		try
		{
			LOGGER.debug("ScalatestSuiteEndVisitor.visitEnd addMethodReportTestIgnored");

			MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "reportTestIgnored", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V", null, null);
			methodVisitor.visitCode();

			Label l0 = new Label();
			methodVisitor.visitLabel(l0);

			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 8);

			Label l1 = new Label();
			methodVisitor.visitLabel(l1);
			// ignoredTest takes three arguments and no long, so only references are pushed here.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 8);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "ignoredTest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", false);
			
			Label l2 = new Label();
			methodVisitor.visitLabel(l2);
			// Every argument is a reference and takes one slot, so the loads run contiguously from
			// 0 to 7.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "slRenamed_reportTestIgnored", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V", false);
			Label l3 = new Label();
			methodVisitor.visitLabel(l3);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			methodVisitor.visitLabel(l4);
			methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestSuiteTransformationTest;", null, l0, l4, 0);
			methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, l0, l4, 1);
			methodVisitor.visitLocalVariable("report", "Lorg/scalatest/Reporter;", null, l0, l4, 2);
			methodVisitor.visitLocalVariable("tracker", "Lorg/scalatest/Tracker;", null, l0, l4, 3);
			methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, l0, l4, 4);
			methodVisitor.visitLocalVariable("testText", "Ljava/lang/String;", null, l0, l4, 5);
			methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/Formatter;", null, l0, l4, 6);
			methodVisitor.visitLocalVariable("location", "Lscala/Option;", "Lscala/Option<Lorg/scalatest/events/Location;>;", l0, l4, 7);
			methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, l1, l4, 8);
			// maxStack 8 is this plus seven references; maxLocals 9 covers slots 0 to 8.
			methodVisitor.visitMaxs(8, 9);
			methodVisitor.visitEnd();
				
			InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "reportTestIgnored");
		}
		catch(Exception exception)
		{
			AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Scalatest Suite", exception);
		}
	}
	
	/**
	 * Emits reportTestIgnoredByTIA with the same descriptor and slot layout as reportTestIgnored,
	 * helper in slot 8.
	 */
	private void addMethodReportTestIgnoredByTIA(ClassVisitor classWriter, String visitedClassName)
	{
		try
		{
			LOGGER.debug("ScalatestSuiteEndVisitor.visitEnd addMethodReportTestIgnoredByTIA");

			MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "reportTestIgnoredByTIA", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V", null, null);
			methodVisitor.visitCode();

			Label l0 = new Label();
			methodVisitor.visitLabel(l0);

			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 8);

			Label l1 = new Label();
			methodVisitor.visitLabel(l1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 8);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			// Calling ignoredTestByTIA instead of ignoredTest is the only difference from the
			// ignored bridge's helper step.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "ignoredTestByTIA", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", false);
			Label l2 = new Label();
			methodVisitor.visitLabel(l2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			// Delegates to slRenamed_reportTestIgnored, the same target as the ignored bridge.
			// ScalaTest therefore receives both cases in the same way, and only the helper call
			// tells them apart.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "slRenamed_reportTestIgnored", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lorg/scalatest/events/Formatter;Lscala/Option;)V", false);
			Label l3 = new Label();
			methodVisitor.visitLabel(l3);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			methodVisitor.visitLabel(l4);
			methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestSuiteTransformationTest;", null, l0, l4, 0);
			methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, l0, l4, 1);
			methodVisitor.visitLocalVariable("report", "Lorg/scalatest/Reporter;", null, l0, l4, 2);
			methodVisitor.visitLocalVariable("tracker", "Lorg/scalatest/Tracker;", null, l0, l4, 3);
			methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, l0, l4, 4);
			methodVisitor.visitLocalVariable("testText", "Ljava/lang/String;", null, l0, l4, 5);
			methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/Formatter;", null, l0, l4, 6);
			methodVisitor.visitLocalVariable("location", "Lscala/Option;", "Lscala/Option<Lorg/scalatest/events/Location;>;", l0, l4, 7);
			methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, l1, l4, 8);
			// Same limits as the ignored bridge, because the descriptor and slot layout are
			// identical.
			methodVisitor.visitMaxs(8, 9);
			methodVisitor.visitEnd();
			
			InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "reportTestIgnoredByTIA");
		}
		catch(Exception exception)
		{
			AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Scalatest Suite", exception);
		}
	}

	/**
	 * Emits reportTestCanceled with the same parameter list and slot layout as reportTestFailed,
	 * so the helper again lives in slot 13.
	 */
	private void addMethodReportTestCanceled(ClassVisitor classWriter, String visitedClassName)
	{
		try
		{
			LOGGER.debug("ScalatestSuiteEndVisitor.visitEnd addMethodReportTestCanceled");

			MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "reportTestCanceled", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Ljava/lang/Throwable;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;Lscala/Option;Lorg/scalatest/Tracker;JLorg/scalatest/events/Formatter;Lscala/Option;)V", null, null);
			methodVisitor.visitCode();

			Label l0 = new Label();
			methodVisitor.visitLabel(l0);

			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 13);

			Label l1 = new Label();
			methodVisitor.visitLabel(l1);
			// canceledTest takes no duration. Unlike the failed bridge, no LLOAD comes before the
			// helper call, even though the duration sits in slots 9 and 10.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 13);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "canceledTest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", false);
			Label l2 = new Label();
			methodVisitor.visitLabel(l2);
			// The delegation loads mirror the failed bridge: references 0 to 8, the long from 9
			// and 10, then 11 and 12.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 8);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 9);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 11);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 12);
			// Forwards to slRenamed_reportTestCanceled with the bridge's own descriptor.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "slRenamed_reportTestCanceled", "(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Ljava/lang/Throwable;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;Lscala/Option;Lorg/scalatest/Tracker;JLorg/scalatest/events/Formatter;Lscala/Option;)V", false);
			Label l3 = new Label();
			methodVisitor.visitLabel(l3);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			methodVisitor.visitLabel(l4);
			methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestSuiteTransformationTest;", null, l0, l4, 0);
			methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, l0, l4, 1);
			methodVisitor.visitLocalVariable("report", "Lorg/scalatest/Reporter;", null, l0, l4, 2);
			methodVisitor.visitLocalVariable("throwable", "Ljava/lang/Throwable;", null, l0, l4, 3);
			methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, l0, l4, 4);
			methodVisitor.visitLocalVariable("testText", "Ljava/lang/String;", null, l0, l4, 5);
			methodVisitor.visitLocalVariable("recordedEvents", "Lscala/collection/immutable/IndexedSeq;", "Lscala/collection/immutable/IndexedSeq<Lorg/scalatest/events/RecordableEvent;>;", l0, l4, 6);
			methodVisitor.visitLocalVariable("rerunnable", "Lscala/Option;", "Lscala/Option<Ljava/lang/String;>;", l0, l4, 7);
			methodVisitor.visitLocalVariable("tracker", "Lorg/scalatest/Tracker;", null, l0, l4, 8);
			methodVisitor.visitLocalVariable("duration", "J", null, l0, l4, 9);
			methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/Formatter;", null, l0, l4, 11);
			methodVisitor.visitLocalVariable("location", "Lscala/Option;", "Lscala/Option<Lorg/scalatest/events/Location;>;", l0, l4, 12);
			methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, l1, l4, 13);
			// Same limits as the failed bridge, because the delegation pushes the same 13 words
			// and the helper occupies slot 13.
			methodVisitor.visitMaxs(13, 14);
			methodVisitor.visitEnd();
		
			InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "reportTestCanceled");
		}
		catch(Exception exception)
		{
			AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Scalatest Suite", exception);
		}
	}
	/**
	 * Emits reportTestPending(Suite, Reporter, Tracker, testName, testText, IndexedSeq
	 * recordedEvents, long duration, Formatter, Option location), which has no rerunnable option.
	 * The duration is at slots 7 and 8, the formatter at 9, the location at 10 and the helper at
	 * 11.
	 */
	private void addMethodReportTestPending(ClassVisitor classWriter, String visitedClassName){
        try
        {
			LOGGER.debug("ScalatestSuiteEndVisitor.visitEnd addMethodReportTestPending");

			MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, "reportTestPending",
					"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;JLorg/scalatest/events/Formatter;Lscala/Option;)V",
					null, null);
			methodVisitor.visitCode();

			Label l0 = new Label();
			methodVisitor.visitLabel(l0);

			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 11);

			Label l1 = new Label();
			methodVisitor.visitLabel(l1);
			// pendingTest receives the suite, name, text and the duration read from slots 7 and 8.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 11);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 7);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper", "pendingTest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;J)V", false);

			Label l2 = new Label();
			methodVisitor.visitLabel(l2);
			// Pushes this and slots 1 to 6, then the long from 7, then 9 and 10, skipping 8
			// because it is the second half of the duration.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 7);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 9);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			// Forwards to slRenamed_reportTestPending with an identical descriptor, so argument
			// order and types carry over unchanged.
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/scalatest/Suite$", "slRenamed_reportTestPending",
					"(Lorg/scalatest/Suite;Lorg/scalatest/Reporter;Lorg/scalatest/Tracker;Ljava/lang/String;Ljava/lang/String;Lscala/collection/immutable/IndexedSeq;JLorg/scalatest/events/Formatter;Lscala/Option;)V", false);
			Label l3 = new Label();
			methodVisitor.visitLabel(l3);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			methodVisitor.visitLabel(l4);
			methodVisitor.visitLocalVariable("this", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestSuiteTransformationTest;", null, l0, l4, 0);
			methodVisitor.visitLocalVariable("theSuite", "Lorg/scalatest/Suite;", null, l0, l4, 1);
			methodVisitor.visitLocalVariable("report", "Lorg/scalatest/Reporter;", null, l0, l4, 2);
			methodVisitor.visitLocalVariable("tracker", "Lorg/scalatest/Tracker;", null, l0, l4, 3);
			methodVisitor.visitLocalVariable("testName", "Ljava/lang/String;", null, l0, l4, 4);
			methodVisitor.visitLocalVariable("testText", "Ljava/lang/String;", null, l0, l4, 5);
			methodVisitor.visitLocalVariable("recordedEvents", "Lscala/collection/immutable/IndexedSeq;", "Lscala/collection/immutable/IndexedSeq<Lorg/scalatest/events/RecordableEvent;>;", l0, l4, 6);
			methodVisitor.visitLocalVariable("duration", "J", null, l0, l4, 7);
			methodVisitor.visitLocalVariable("formatter", "Lorg/scalatest/events/Formatter;", null, l0, l4, 9);
			methodVisitor.visitLocalVariable("location", "Lscala/Option;", "Lscala/Option<Lorg/scalatest/events/Location;>;", l0, l4, 10);
			methodVisitor.visitLocalVariable("instance", "Lio/velradex/onpremise/agents/integrations/scalatest/ScalatestWeavingHelper;", null, l1, l4, 11);
			// Worked numbers: this (1) + six references (6) + long (2) + two references (2) = 11
			// stack words. maxLocals 12 covers slots 0 to 11.
			methodVisitor.visitMaxs(11, 12);

			// Registered only if the emission steps above completed without an exception.
			InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "reportTestPending");
		}
        catch(Exception exception)
        {
            // As in the other bridges, the failure is reported and swallowed. Since this is the
            // last bridge, visitEnd then simply returns.
            AgentLifeCycle.notifyInstrumentClassException(getClass(), "adding custom method invoke for Scalatest Suite", exception);
        }
	}
}
