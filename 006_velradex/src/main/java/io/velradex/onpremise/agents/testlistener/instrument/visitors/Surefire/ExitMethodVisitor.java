package io.velradex.onpremise.agents.testlistener.instrument.visitors.Surefire;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

/**
 * Surefire ForkedBooter.exit(...): the forked JVM may end without running shutdown hooks, so the
 * agent is shut down (queued events and footprints sent) before it exits.
 */
public class ExitMethodVisitor extends AdviceAdapter {

  private static final Logger LOG = LogFactory.getLogger(ExitMethodVisitor.class);

  static final String ON_EXIT = "onExit";

  public ExitMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();
    // The shutdown call is made at entry, before the booter's own exit code runs. The method's
    // arguments are left untouched.
    mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(ExitMethodVisitor.class), ON_EXIT, "()V", false);
  }

  /**
   * Called by the woven exit method; never throws into Surefire.
   */
  public static void onExit() {
    // Throwable is caught so that a failed shutdown never stops the booter from going on with its
    // exit.
    try {
      LOG.info("Surefire booter exits - shutting down the agent");
      AgentManager.getInstance().shutdown();
    } catch (Throwable t) {
      LOG.error("Failed to shut down on Surefire exit. Error:", t);
    }
  }
}
