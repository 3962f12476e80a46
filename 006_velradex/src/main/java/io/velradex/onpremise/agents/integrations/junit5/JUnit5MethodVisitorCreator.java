/*
 * Chooses, by exact method name and JVM descriptor, which JUnit5 listener methods get an entry
 * hook. executionStarted, executionSkipped and executionFinished each receive a
 * JUnit5ExecutionVisitor tagged with the matching enum constant.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class JUnit5MethodVisitorCreator extends MatchMethodVisitorCreator {


    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // Name and descriptor must both match, so an overload with other parameter types gets no
        // visitor.
        if ("executionStarted".equals(methodName) && "(Lorg/junit/platform/engine/TestDescriptor;)V".equals(descriptor)){
            return new JUnit5ExecutionVisitor(access, methodName, descriptor, mv, JUnit5FunctionName.executionStarted);
        }
        else if ("executionSkipped".equals(methodName) && "(Lorg/junit/platform/engine/TestDescriptor;Ljava/lang/String;)V".equals(descriptor)){
            return new JUnit5ExecutionVisitor(access, methodName, descriptor, mv, JUnit5FunctionName.executionSkipped);
        }
        else if ("executionFinished".equals(methodName) && "(Lorg/junit/platform/engine/TestDescriptor;Lorg/junit/platform/engine/TestExecutionResult;)V".equals(descriptor)){
            return new JUnit5ExecutionVisitor(access, methodName, descriptor, mv, JUnit5FunctionName.executionFinished);
        }
        else
            return null ;
    }
}
