package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * AmazonSQSClient.sendMessage(SendMessageRequest): adds the current test id to the message
 * attributes of the request.
 */
public class AmazonSQSSendMessageMethodVisitor extends ColoringMethodVisitor {

  static final String SQS_REQUEST_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/outgoing/SQSRequestWrapper";

  public AmazonSQSSendMessageMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    // Argument 0, the request, is colored at entry, before it is sent.
    super(access, name, desc, mv, SQS_REQUEST_WRAPPER, 0, false);
  }
}
