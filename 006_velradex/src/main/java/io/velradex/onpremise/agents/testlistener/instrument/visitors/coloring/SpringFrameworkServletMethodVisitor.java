/*
 * Injects, at the start of an instrumented method, a call that wraps the method's first argument
 * in an incoming request wrapper and passes it to the coloring helper's incoming entry point. The
 * request is therefore handled before the original body runs.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class SpringFrameworkServletMethodVisitor extends AdviceAdapter {
  private static Logger LOG = LogFactory.getLogger(SpringFrameworkServletMethodVisitor.class);

  String name;

  public SpringFrameworkServletMethodVisitor(int access, String name, String desc,
      MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
    this.name = name;
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();

    try {
      mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/testlistener/coloring/incoming/HttpServletRequestWrapper");
      mv.visitInsn(Opcodes.DUP);
      // Slot 1 must hold the request object. The wrapper's constructor takes it as Object, so no
      // cast is emitted.
      mv.visitVarInsn(ALOAD, 1);
      mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/testlistener/coloring/incoming/HttpServletRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
      mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/testlistener/coloring/IIncomingRequest;)V", false);
      mv.visitMaxs(0, 0);
    } catch (Exception e) {
      // Emission errors are logged and recorded as the last error; an exception thrown while
      // logging is recorded in place of the first one.
      try {
        LOG.error("Failed trying to instrument. Error:", e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
      } catch (Exception e2) {
        ErrorsManager.getInstance().setLastErrorAsString(e2);
      }
    }
  }

}
