/*
 * Returns a URLConnectionMethodVisitor for openConnection when its descriptor is one of the two
 * listed forms, either no arguments or a single Proxy, and null for every other method.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.URLConnectionMethodVisitor;

import java.util.Arrays;
import java.util.List;

/**
 * java.net.URL.openConnection(), with or without a proxy: the current test id on the returned
 * connection.
 */
public class JavaNetUrlMatcher extends MatchMethodVisitorCreator {

    static final String OPEN_CONNECTION = "openConnection";
    /**
     * Descriptors are compared exactly, including the java.net.URLConnection return type, so an
     * openConnection with any other parameter list is not matched.
     */
    static final List<String> OPEN_CONNECTION_DESCRIPTORS = Arrays.asList("()Ljava/net/URLConnection;", "(Ljava/net/Proxy;)Ljava/net/URLConnection;");

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        if (OPEN_CONNECTION.equals(methodName) && OPEN_CONNECTION_DESCRIPTORS.contains(descriptor)) {
            return new URLConnectionMethodVisitor(access, methodName, descriptor, mv);
        }
        return null;
    }
}
