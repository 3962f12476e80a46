package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Wraps a request object of the woven method (an argument, or the returned object) in one of the
 * coloring wrappers and hands it to ColoringHelper: incoming requests set the current test id from
 * their headers, outgoing ones get the current test id as a header.
 */
public class ColoringMethodVisitor extends AdviceAdapter {

  static final String COLORING_HELPER = "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper";
  static final String SET_INCOMING_COLOR_DESC = "(Lio/velradex/onpremise/agents/testlistener/coloring/IIncomingRequest;)V";
  static final String SET_OUTGOING_COLOR_DESC = "(Lio/velradex/onpremise/agents/testlistener/coloring/IOutgoingRequest;)V";
  static final String WRAPPER_CTOR_DESC = "(Ljava/lang/Object;)V";

  /**
   * Wrap the return value instead of an argument.
   */
  public static final int RETURN_VALUE = -1;
  /**
   * Wrap the woven object itself when the method returns normally.
   */
  public static final int THIS_ON_EXIT = -2;

  private final String wrapperClass;
  private final String wrapperCtorDesc;
  private final int argumentIndex;
  private final boolean incoming;

  /**
   * @param wrapperClass  internal name of the wrapper, whose constructor takes the request object
   * @param argumentIndex index of the wrapped argument (0 = first), {@link #RETURN_VALUE} or
   *                      {@link #THIS_ON_EXIT}
   * @param incoming      true for IIncomingRequest wrappers, false for IOutgoingRequest ones
   */
  public ColoringMethodVisitor(int access, String name, String desc, MethodVisitor mv,
                               String wrapperClass, int argumentIndex, boolean incoming) {
    // The default constructor descriptor takes the request as a plain Object.
    this(access, name, desc, mv, wrapperClass, WRAPPER_CTOR_DESC, argumentIndex, incoming);
  }

  public ColoringMethodVisitor(int access, String name, String desc, MethodVisitor mv,
                               String wrapperClass, String wrapperCtorDesc, int argumentIndex, boolean incoming) {
    super(Opcodes.ASM9, mv, access, name, desc);
    this.wrapperClass = wrapperClass;
    this.wrapperCtorDesc = wrapperCtorDesc;
    this.argumentIndex = argumentIndex;
    this.incoming = incoming;
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();
    // Only a non-negative index wraps an argument at entry. RETURN_VALUE and THIS_ON_EXIT act at
    // exit.
    if (argumentIndex >= 0) {
      newWrapper();
      // loadArg counts arguments, not local slots, so long or double parameters before the wrapped
      // one need no adjustment.
      loadArg(argumentIndex);
      colorWrapper();
    }
  }

  @Override
  protected void onMethodExit(int opcode) {
    super.onMethodExit(opcode);
    // Only reference returns are wrapped. A thrown exception or a void or primitive return leaves
    // nothing to wrap.
    if (argumentIndex == RETURN_VALUE && opcode == ARETURN) {
      int returned = newLocal(Type.getType(Object.class));
      // One copy goes to the local, and the other stays on the stack to be returned. The stack
      // ends holding just the returned object again.
      dup();
      storeLocal(returned);
      newWrapper();
      loadLocal(returned);
      colorWrapper();
    } else if (argumentIndex == THIS_ON_EXIT && opcode != ATHROW) {
      newWrapper();
      loadThis();
      colorWrapper();
    }
  }

  private void newWrapper() {
    mv.visitTypeInsn(NEW, wrapperClass);
    mv.visitInsn(DUP);
  }

  /**
   * Expects the new wrapper twice and the request object on the stack; leaves the stack as it
   * was before newWrapper().
   */
  private void colorWrapper() {
    // Stack: wrapper, wrapper, request. The constructor takes one wrapper and the request, and the
    // helper consumes the other wrapper, leaving nothing behind.
    mv.visitMethodInsn(INVOKESPECIAL, wrapperClass, "<init>", wrapperCtorDesc, false);
    if (incoming) {
      mv.visitMethodInsn(INVOKESTATIC, COLORING_HELPER, "setIncomingColor", SET_INCOMING_COLOR_DESC, false);
    } else {
      mv.visitMethodInsn(INVOKESTATIC, COLORING_HELPER, "setOutgoingColor", SET_OUTGOING_COLOR_DESC, false);
    }
  }
}
