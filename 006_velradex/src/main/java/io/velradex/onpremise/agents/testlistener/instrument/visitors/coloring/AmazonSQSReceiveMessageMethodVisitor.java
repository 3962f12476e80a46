package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * AmazonSQSClient.receiveMessage(ReceiveMessageRequest): asks for the test id attribute with the
 * messages, then sets the current test id from the received messages.
 */
public class AmazonSQSReceiveMessageMethodVisitor extends ColoringMethodVisitor {

  static final String SQS_RECEIVE_HELPER = "io/velradex/onpremise/agents/testlistener/coloring/incoming/SQSReceiveHelper";
  static final String SQS_RESPONSE_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/incoming/SQSResponseWrapper";

  public AmazonSQSReceiveMessageMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    // RETURN_VALUE: the response is wrapped on exit, once the messages have been received.
    super(access, name, desc, mv, SQS_RESPONSE_WRAPPER, RETURN_VALUE, true);
  }

  @Override
  protected void onMethodEnter() {
    super.onMethodEnter();
    // Must run before the request is sent. Otherwise the response carries no test id attribute to
    // read.
    loadArg(0);
    mv.visitMethodInsn(INVOKESTATIC, SQS_RECEIVE_HELPER, "addVelradexAttributeToRequest", "(Ljava/lang/Object;)V", false);
  }
}
