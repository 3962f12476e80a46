package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

/**
 * ConsumerDispatcher.handleDelivery(Consumer, String, Envelope, BasicProperties, byte[]): sets the
 * current test id from the headers of the delivered message's properties.
 */
public class RabbitMQReceiveMethodVisitor extends ColoringMethodVisitor {

  static final String BASIC_PROPERTIES_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/incoming/RabbitMQBasicPropertiesWrapper";
  /**
   * Zero-based: after Consumer, String and Envelope, BasicProperties is argument 3.
   */
  static final int BASIC_PROPERTIES_ARGUMENT = 3;

  public RabbitMQReceiveMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    super(access, name, desc, mv, BASIC_PROPERTIES_WRAPPER, BASIC_PROPERTIES_ARGUMENT, true);
  }
}
