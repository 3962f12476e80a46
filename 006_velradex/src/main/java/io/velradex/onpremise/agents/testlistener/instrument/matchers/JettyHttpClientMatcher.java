/*
 * Weaves only Jetty's HttpClient send method whose descriptor matches exactly. On entry, its
 * request argument is wrapped and given the current test id before anything is sent. Every other
 * method gets null, so the caller leaves it unwoven.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringMethodVisitor;

/**
 * Jetty HttpClient.send(HttpRequest, List): the current test id on the outgoing request.
 */
public class JettyHttpClientMatcher extends MatchMethodVisitorCreator {

    static final String SEND = "send";
    static final String SEND_DESCRIPTOR = "(Lorg/eclipse/jetty/client/HttpRequest;Ljava/util/List;)V";
    static final String JETTY_REQUEST_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/outgoing/JettyHttpRequestWrapper";

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        if (SEND.equals(methodName) && SEND_DESCRIPTOR.equals(descriptor)) {
            // Argument index 0 is the first declared parameter, the HttpRequest, since `this` is
            // not counted. `false` selects the outgoing path, so ColoringHelper.setOutgoingColor
            // runs on method entry.
            return new ColoringMethodVisitor(access, methodName, descriptor, mv, JETTY_REQUEST_WRAPPER, 0, false);
        }
        return null;
    }
}
