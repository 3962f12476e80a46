/*
 * On entry to the woven startThreadGroup, before any of the original body runs, pushes the
 * method's first argument and passes it to the JMeter weaving helper's test-started method.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JMeterWeavingHelper;

/**
 * StandardJMeterEngine.startThreadGroup(AbstractThreadGroup, ...): a thread group is a test, which
 * starts here.
 */
public class StandardJMeterEngineVisitor extends AdviceAdapter {

  public StandardJMeterEngineVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();
    // loadArg(0) is the first declared parameter, the thread group; `this` is not counted.
    loadArg(0);
    mv.visitMethodInsn(INVOKESTATIC, JMeterWeavingHelper.CLASS_NAME, JMeterWeavingHelper.NOTIFY_TEST_STARTED,
        JMeterWeavingHelper.NOTIFY_TEST_STARTED_DESC, false);
  }
}
