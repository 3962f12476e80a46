/*
 * Injects, at the start of an instrumented method, a static call to
 * Struts2DispatcherWeavingHelper.serviceAction with the receiver and the first argument, so
 * headers are logged before the original body runs.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.struts2;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class Struts2ServiceActionMethodVisitor extends AdviceAdapter {

    private static final Logger LOG = LogFactory.getLogger(Struts2ServiceActionMethodVisitor.class);

  public Struts2ServiceActionMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor) {
      super(Opcodes.ASM9, methodVisitor, access, name, desc);
  }

  @Override
  protected void onMethodEnter() {
    try {
      // Slot 0 is the receiver, so the target must be an instance method whose slot 1 holds a
      // reference. Both values are passed as Object to match the descriptor.
      mv.visitVarInsn(ALOAD, 0);
      mv.visitVarInsn(ALOAD, 1);
      mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(Struts2DispatcherWeavingHelper.class),
          "serviceAction",
          "(Ljava/lang/Object;Ljava/lang/Object;)V",
          false);
    } catch (Exception e) {
        LOG.error("Failed trying to instrument. Error:", e);
    }
  }
}
