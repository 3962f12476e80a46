package io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.SeleniumWeavingHelper;

/**
 * RemoteWebDriver.execute(String, Map): before each driver command, passes the driver, the command
 * and its parameters to SeleniumWeavingHelper.execute, which colors the browser with the current
 * test.
 */
public class ExecuteMethodVisitor extends AdviceAdapter {

  static final String HELPER_EXECUTE = "execute";
  static final String HELPER_EXECUTE_DESC = "(Ljava/lang/Object;Ljava/lang/String;Ljava/util/Map;)V";

  public ExecuteMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();
    // The helper gets the driver, the command name and the parameters map, in the order of
    // HELPER_EXECUTE_DESC. The driver is passed as a plain Object.
    loadThis();
    loadArg(0);
    loadArg(1);
    mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(SeleniumWeavingHelper.class), HELPER_EXECUTE, HELPER_EXECUTE_DESC, false);
  }
}
