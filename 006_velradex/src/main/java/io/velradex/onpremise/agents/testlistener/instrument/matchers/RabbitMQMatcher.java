/*
 * Chooses a coloring visitor for RabbitMQ by exact name and descriptor. The basicPublish overload
 * taking exchange, routing key, two booleans, properties and body gets the send visitor.
 * handleDelivery with a leading Consumer parameter gets the receive visitor. Everything else
 * returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.RabbitMQReceiveMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.RabbitMQSendMethodVisitor;

public class RabbitMQMatcher extends MatchMethodVisitorCreator {

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){

        MethodVisitor methodVisitor =  null;
        // The class name is not checked, so either registered class can match whichever of these
        // methods it declares.
        if("basicPublish".equals(methodName) &&
                "(Ljava/lang/String;Ljava/lang/String;ZZLcom/rabbitmq/client/AMQP$BasicProperties;[B)V".equals(descriptor)){
            methodVisitor = new RabbitMQSendMethodVisitor(access, methodName, descriptor, mv);

        } else if("handleDelivery".equals(methodName) &&
                "(Lcom/rabbitmq/client/Consumer;Ljava/lang/String;Lcom/rabbitmq/client/Envelope;Lcom/rabbitmq/client/AMQP$BasicProperties;[B)V".equals(descriptor)){
            methodVisitor = new RabbitMQReceiveMethodVisitor(access, methodName, descriptor, mv);
        }

        return methodVisitor;
    }
}
