/*
 * Chooses the weaving visitor for a JUnit 3 method by exact name and descriptor: startTest and
 * endTest taking a Test, addFailure taking a Test and an AssertionFailedError, and addError taking
 * a Test and a Throwable. Each match gets its own AdviceAdapter, which calls into
 * JUnit3WeavingHelper at method entry.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class JUnit3MethodVisitorCreator extends MatchMethodVisitorCreator {

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName,
                                             String descriptor, String signature,
                                             String[] exceptions, MethodVisitor methodVisitor,
                                             String className) {
        // Name and descriptor must both match, so an overload with other parameter types gets no
        // visitor.
        if ("startTest".equals(methodName) && "(Ljunit/framework/Test;)V".equals(descriptor)) {
            return new StartTestMethodVisitor(access, methodName, descriptor, methodVisitor);
        } else if ("endTest".equals(methodName) && "(Ljunit/framework/Test;)V".equals(descriptor)) {
            return new EndTestMethodVisitor(access, methodName, descriptor, methodVisitor);
        } else if ("addFailure".equals(methodName) && "(Ljunit/framework/Test;Ljunit/framework/AssertionFailedError;)V".equals(descriptor)) {
            return new AddFailureMethodVisitor(access, methodName, descriptor, methodVisitor);
        } else if ("addError".equals(methodName) && "(Ljunit/framework/Test;Ljava/lang/Throwable;)V".equals(descriptor)) {
            return new AddErrorMethodVisitor(access, methodName, descriptor, methodVisitor);
        }
        // Any other method yields null.
        return null;
    }

}
