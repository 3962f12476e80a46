package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

// Instruments the JUnit4 fire* notification methods that dispatch the
// org.junit.runner.notification.RunListener events.
public class JUnit4MethodVisitorCreator extends MatchMethodVisitorCreator {

    /**
     * Chooses a visitor by exact method name and descriptor together, so overloads with other
     * signatures are not wrapped. For example, fireTestFailure(Failure) gets a TestFailureVisitor.
     */
    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String
            className) {

        // Exactly one branch can match a given name and descriptor pair. fireTestAssumptionFailed
        // and fireTestFailure share a descriptor but differ by name.
        if ("fireTestAssumptionFailed".equals(methodName) && "(Lorg/junit/runner/notification/Failure;)V".equals(descriptor)) {
            return new TestAssumptionFailureVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestFailure".equals(methodName) && "(Lorg/junit/runner/notification/Failure;)V".equals(descriptor)) {
            return new TestFailureVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestFailures".equals(methodName) && "(Ljava/util/List;Ljava/util/List;)V".equals(descriptor)) {
            return new TestFailuresVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestFinished".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestFinishedVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestRunFinished".equals(methodName) && "(Lorg/junit/runner/Result;)V".equals(descriptor)) {
            return new TestRunFinishedVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestRunStarted".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestRunStartedVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestStarted".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestStartedVisitor(access, methodName, descriptor, mv);
        } else if ("fireTestIgnored".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestIgnoredVisitor(access, methodName, descriptor, mv);
        }
        // Any name or descriptor not matched above yields null, so no visitor is created here for
        // that method.
        return null;
    }
}
