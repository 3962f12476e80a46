/*
 * Inserts, at the start of the woven TestPlan method, a static call to the JMeter weaving helper.
 * It chooses the execution-ended or execution-started method from the woven method's name. Nothing
 * is pushed before the call, so the helper method is called with no arguments.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JMeterWeavingHelper;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.JMeterMatcher;

/**
 * TestPlan.testStarted() / testEnded(): the test plan run is the test execution.
 */
public class TestPlanMethodVisitor extends AdviceAdapter {

  private final String helperMethod;

  public TestPlanMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
    // Only the name testEnded selects the end notification. Any other method this visitor weaves,
    // such as testStarted, is treated as a start.
    this.helperMethod = JMeterMatcher.InstrumentKeys.TEST_ENDED.equals(name)
        ? JMeterWeavingHelper.NOTIFY_EXECUTION_ENDED : JMeterWeavingHelper.NOTIFY_EXECUTION_STARTED;
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();
    mv.visitMethodInsn(INVOKESTATIC, JMeterWeavingHelper.CLASS_NAME, helperMethod,
        JMeterWeavingHelper.NOTIFY_EXEC_START_END_DESC, false);
  }
}
