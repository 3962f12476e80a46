/*
 * Matches only doExecute with its full descriptor, including the CloseableHttpResponse return
 * type. A match gets a ColoringMethodVisitor that reuses the request wrapper and the argument
 * position from ApacheAbstractHttpClientMatcher. Every other method yields null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringMethodVisitor;

/**
 * Apache HttpClient 4.3+ InternalHttpClient / MinimalHttpClient.doExecute(HttpHost, HttpRequest,
 * HttpContext): the current test id on the outgoing request.
 */
public class ApacheCloseableHttpClientMatcher extends MatchMethodVisitorCreator {

    static final String DO_EXECUTE = "doExecute";
    /**
     * The descriptor is compared for exact equality, unlike the prefix check in
     * ApacheAbstractHttpClientMatcher, so a doExecute with any other return type is not matched.
     */
    static final String DO_EXECUTE_DESCRIPTOR = "(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;";

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        if (DO_EXECUTE.equals(methodName) && DO_EXECUTE_DESCRIPTOR.equals(descriptor)) {
            return new ColoringMethodVisitor(access, methodName, descriptor, mv,
                    ApacheAbstractHttpClientMatcher.APACHE_REQUEST_WRAPPER, ApacheAbstractHttpClientMatcher.REQUEST_ARGUMENT, false);
        }
        return null;
    }
}
