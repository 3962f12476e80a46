/*
 * At each ARETURN of an instrumented method, the returned URLConnection is wrapped and passed to
 * the coloring helper for outgoing requests, and then the same connection is returned. A fresh
 * local, allocated once when code visiting starts, holds the connection across the injected calls.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

import java.net.URLConnection;

public class URLConnectionMethodVisitor extends AdviceAdapter {
  private int connectionInstanceVariableIndex = 0;

  public URLConnectionMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
  }

  @Override
  public void visitCode() {
    super.visitCode();
        // newLocal runs here, after visitCode, so that onMethodExit has a slot of its own to park
        // the return value in.
        connectionInstanceVariableIndex = newLocal(Type.getType(URLConnection.class));
  }

  @Override
  protected void onMethodExit(int opcode) {
    super.onMethodExit(opcode);
    // Other exit opcodes, such as ATHROW or primitive returns, get no injected code.
    if (opcode == ARETURN) { // ARETURN is the opcode for "return connection instance"
      mv.visitVarInsn(ASTORE, connectionInstanceVariableIndex);
      mv.visitVarInsn(ALOAD, connectionInstanceVariableIndex);
      mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/testlistener/coloring/outgoing/URLConnectionWrapper");
      mv.visitInsn(DUP);
      mv.visitVarInsn(ALOAD, connectionInstanceVariableIndex);
      mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/testlistener/coloring/outgoing/URLConnectionWrapper", "<init>", "(Ljava/net/URLConnection;)V", false);
      mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/testlistener/coloring/IOutgoingRequest;)V", false);
      // Reloading the stored connection leaves it on top of the stack for the original ARETURN.
      mv.visitVarInsn(ALOAD, connectionInstanceVariableIndex);
    }
  }
}
