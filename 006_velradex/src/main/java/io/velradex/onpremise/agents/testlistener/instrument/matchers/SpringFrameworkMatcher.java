/*
 * Picks out FrameworkServlet.processRequest with the javax servlet request and response types and
 * hands it to SpringFrameworkServletMethodVisitor, which does the weaving. Every other method gets
 * null and is copied unchanged.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.SpringFrameworkServletMethodVisitor;

/**
 * Spring FrameworkServlet.processRequest(HttpServletRequest, HttpServletResponse): the test id of
 * the incoming request.
 */
public class SpringFrameworkMatcher extends MatchMethodVisitorCreator {

    static final String PROCESS_REQUEST = "processRequest";
    static final String PROCESS_REQUEST_DESCRIPTOR = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // Both the name and the full descriptor must be equal, so a processRequest overload with
        // other parameter types is not woven.
        if (PROCESS_REQUEST.equals(methodName) && PROCESS_REQUEST_DESCRIPTOR.equals(descriptor)) {
            return new SpringFrameworkServletMethodVisitor(access, methodName, descriptor, mv);
        }
        return null;
    }
}
