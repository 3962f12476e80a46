/*
 * Chooses a coloring visitor for the Amazon SQS client by exact method name and JVM descriptor.
 * sendMessage and receiveMessage each get their own visitor, and any other method returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.AmazonSQSReceiveMessageMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.AmazonSQSSendMessageMethodVisitor;

public class AmazonSQSMatcher extends MatchMethodVisitorCreator {

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){

        // Null is kept for any name or descriptor mismatch, so an overload of sendMessage or
        // receiveMessage with other parameter types is not matched.
        MethodVisitor methodVisitor =  null;
        if("sendMessage".equals(methodName) && "(Lcom/amazonaws/services/sqs/model/SendMessageRequest;)Lcom/amazonaws/services/sqs/model/SendMessageResult;".equals(descriptor)){
            methodVisitor = new AmazonSQSSendMessageMethodVisitor(access, methodName, descriptor, mv);

        } else if("receiveMessage".equals(methodName) && "(Lcom/amazonaws/services/sqs/model/ReceiveMessageRequest;)Lcom/amazonaws/services/sqs/model/ReceiveMessageResult;".equals(descriptor)){
            methodVisitor = new AmazonSQSReceiveMessageMethodVisitor(access, methodName, descriptor, mv);
        }

        return methodVisitor;
    }
}
