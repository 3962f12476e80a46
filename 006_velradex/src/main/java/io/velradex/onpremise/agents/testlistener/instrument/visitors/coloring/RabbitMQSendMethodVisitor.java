/*
 * Injects bytecode at the start of an instrumented method so that each call first builds an
 * outgoing RabbitMQ publish request from the method's locals and hands it to the coloring helper
 * for outgoing requests. Slot 5 is overwritten with the properties object the helper returns, so
 * the rest of the original body works with that object.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class RabbitMQSendMethodVisitor extends AdviceAdapter {

  private static Logger LOG = LogFactory.getLogger(RabbitMQSendMethodVisitor.class);

  public RabbitMQSendMethodVisitor(int access, String name, String desc,
      MethodVisitor mv) {
    super(Opcodes.ASM9, mv, access, name, desc);
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();

    try {
      // NEW followed by DUP leaves two references: the constructor consumes one and
      // setOutgoingColor receives the other. Slots 1 and 2 must hold Strings to match the
      // constructor descriptor.
      mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/testlistener/coloring/outgoing/RabbitMQBasicPublishRequest");
      mv.visitInsn(Opcodes.DUP);
      mv.visitVarInsn(ALOAD, 1);
      mv.visitVarInsn(ALOAD, 2);
      // Slot 5 goes through getOrCreateBasicProperties, is stored back into slot 5, and becomes
      // the constructor's third argument.
      mv.visitVarInsn(ALOAD, 5);
      mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/outgoing/RabbitBasicPublishHelper", "getOrCreateBasicProperties", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
      mv.visitTypeInsn(Opcodes.CHECKCAST, "com/rabbitmq/client/AMQP$BasicProperties");
      // The copy stored into slot 5 lets the original body continue with the returned properties,
      // while the remaining copy stays on the stack as the constructor's third argument.
      mv.visitInsn(Opcodes.DUP);
      mv.visitVarInsn(ASTORE, 5);
      mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/testlistener/coloring/outgoing/RabbitMQBasicPublishRequest", "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)V", false);
      mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/testlistener/coloring/IOutgoingRequest;)V", false);

    } catch (Exception e) {
      // An emission failure is logged and recorded as the last error; if logging itself throws,
      // that second exception is recorded instead.
      try {
        LOG.error("Failed trying to instrument. Error:", e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
      } catch (Exception e2) {
        ErrorsManager.getInstance().setLastErrorAsString(e2);
      }
    }
  }

}
