/*
 * Weaves Netty's HttpObjectDecoder readHeaders method. When it returns normally, the decoder
 * itself is wrapped as an incoming request, and the current test id is set from the headers it has
 * just read. Every other method gets null and stays as it is.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringMethodVisitor;

/**
 * Netty HttpObjectDecoder.readHeaders(ByteBuf): once the headers of a request are read, the test
 * id they carry (the decoder holds the request being decoded).
 */
public class NettyMatcher extends MatchMethodVisitorCreator {

    static final String READ_HEADERS = "readHeaders";
    static final String READ_HEADERS_DESCRIPTOR_PREFIX = "(Lio/netty/buffer/ByteBuf;)";
    static final String DECODER_WRAPPER = "io/velradex/onpremise/agents/testlistener/coloring/incoming/HttpObjectDecoderWrapper";
    static final String DECODER_WRAPPER_CTOR_DESC = "(Lio/netty/handler/codec/http/HttpObjectDecoder;)V";

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // The prefix covers only the parameter list, so this matches whatever return type the
        // descriptor ends with.
        if (READ_HEADERS.equals(methodName) && descriptor.startsWith(READ_HEADERS_DESCRIPTOR_PREFIX)) {
            // THIS_ON_EXIT wraps `this` only on a normal return, not when the method throws. The
            // wrapper's constructor takes the decoder type rather than Object, which is why its
            // descriptor is passed explicitly instead of using the default one.
            return new ColoringMethodVisitor(access, methodName, descriptor, mv,
                    DECODER_WRAPPER, DECODER_WRAPPER_CTOR_DESC, ColoringMethodVisitor.THIS_ON_EXIT, true);
        }
        return null;
    }

}
