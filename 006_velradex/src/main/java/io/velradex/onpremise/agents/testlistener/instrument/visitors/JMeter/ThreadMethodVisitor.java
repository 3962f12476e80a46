package io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JMeterWeavingHelper;

/**
 * JMeterThread.notifyListeners(List, SampleResult): each sample event it hands to the listener
 * notifier also goes to the helper, which marks the thread group's test failed on a failed sample.
 */
public class ThreadMethodVisitor extends AdviceAdapter {

  static final String LISTENER_NOTIFIER = "org/apache/jmeter/threads/ListenerNotifier";
  static final String NOTIFY_LISTENERS = "notifyListeners";
  static final String NOTIFY_LISTENERS_DESC = "(Lorg/apache/jmeter/samplers/SampleEvent;Ljava/util/List;)V";

  public ThreadMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
    // Only the notifier's notifyListeners(SampleEvent, List) call gets the extra helper call.
    // Every call, this one included, is then emitted as it was.
    if (opcode == INVOKEVIRTUAL && LISTENER_NOTIFIER.equals(owner) && NOTIFY_LISTENERS.equals(name)
        && NOTIFY_LISTENERS_DESC.equals(descriptor)) {
      // stack: notifier, event, listeners -> keep the listeners aside to reach the event
      int listeners = newLocal(Type.getType(Object.class));
      // Pops the listeners, which leaves the notifier and the event on top.
      storeLocal(listeners);
      // The helper consumes the copy of the event, and the original stays in place for the real
      // call.
      dup();
      super.visitMethodInsn(INVOKESTATIC, JMeterWeavingHelper.CLASS_NAME, JMeterWeavingHelper.NOTIFY_TEST_SAMPLE,
          JMeterWeavingHelper.NOTIFY_TEST_SAMPLE_DESC, false);
      loadLocal(listeners);
      // The local is typed Object, so the value is cast back to List before the original call,
      // which takes a List.
      checkCast(Type.getType("Ljava/util/List;"));
    }
    super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
  }
}
