/*
 * Chooses a coloring visitor for HTTP client execute methods. A method named doExecute or execute
 * whose parameters are (HttpHost, HttpRequest, HttpContext) gets a ColoringMethodVisitor built
 * with the request wrapper and the request argument position. Every other method gets null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringMethodVisitor;

import java.util.Arrays;
import java.util.List;

/**
 * Apache HttpClient 4 AbstractHttpClient.doExecute/execute(HttpHost, HttpRequest, HttpContext): the
 * current test id on the outgoing request.
 */
public class ApacheAbstractHttpClientMatcher extends MatchMethodVisitorCreator {

    static final List<String> EXECUTE_METHODS = Arrays.asList("doExecute", "execute");
    /**
     * Only the parameter list is compared, so the method matches whatever its return type is.
     */
    static final String EXECUTE_DESCRIPTOR_PREFIX = "(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;Lorg/apache/http/protocol/HttpContext;)";
    /**
     * The wrapper is named in the JVM's internal slash form, as bytecode references it.
     */
    static final String APACHE_REQUEST_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/outgoing/ApacheHttpRequestWrapper";
    /**
     * The argument position given to ColoringMethodVisitor for the request;
     * ApacheCloseableHttpClientMatcher reuses it.
     */
    static final int REQUEST_ARGUMENT = 1;

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        if (EXECUTE_METHODS.contains(methodName) && descriptor.startsWith(EXECUTE_DESCRIPTOR_PREFIX)) {
            return new ColoringMethodVisitor(access, methodName, descriptor, mv, APACHE_REQUEST_WRAPPER, REQUEST_ARGUMENT, false);
        }
        return null;
    }
}
