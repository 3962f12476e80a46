/*
 * Gives a method named process with exactly the (ContainerRequest)V descriptor a
 * ColoringMethodVisitor that uses the incoming-request wrapper. Every other method gets null; the
 * class name is not checked here.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringMethodVisitor;

/**
 * Jersey ServerRuntime.process(ContainerRequest): the test id of the incoming request.
 */
public class JerseyMatcher extends MatchMethodVisitorCreator {

    static final String PROCESS = "process";
    static final String PROCESS_DESCRIPTOR = "(Lorg/glassfish/jersey/server/ContainerRequest;)V";
    static final String CONTAINER_REQUEST_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/incoming/ContainerRequestWrapper";

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        if (PROCESS.equals(methodName) && PROCESS_DESCRIPTOR.equals(descriptor)) {
            // Position 0 is the only parameter, the ContainerRequest. The last flag is true here,
            // while the outgoing HTTP client matchers pass false.
            return new ColoringMethodVisitor(access, methodName, descriptor, mv, CONTAINER_REQUEST_WRAPPER, 0, true);
        }
        return null;
    }
}
