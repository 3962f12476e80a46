/*
 * Wraps an outgoing request, expected to be the client HttpRequest class named by the converted
 * constant, to add headers and read the URI through reflection. getHeaders and getURI are looked
 * up on that class, while add is looked up on the runtime class of the headers object it returns.
 * All three handles are static, shared across instances and set under one lock with double-checked
 * locking. Missing classes or methods and invocation errors propagate as exceptions.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;

public class JettyHttpRequestWrapper implements IOutgoingRequest
{
    private static Logger LOG = LogFactory.getLogger(JettyHttpRequestWrapper.class);

    private final static Object locker = new Object();

    private static final String ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST = ClassNameConverter.hashtagToClassName("io.velradex.dependencies.org#eclipse#jetty#client#HttpRequest");

    private volatile static Method getHeadersMethod;
    private volatile static Method getURIMethod;
    private volatile static Method addMethod;
    private Object request;

    public JettyHttpRequestWrapper(Object request)
    {
        this.request = request;
    }

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }

    @Override
    public void setHeader(String header, String value)
        throws Exception
    {
        initMethodsReferences();
        Object headers = getHeadersMethod.invoke(request);
        // When the request exposes no headers object, the header is dropped without any exception.
        if (headers != null) {
            initAddMethod(headers);
            addMethod.invoke(headers, header, value);
        }
    }

    private void initAddMethod(Object headers) throws Exception {
        // The first headers object seen decides which class the cached add handle belongs to;
        // later calls reuse it without checking again.
        if (addMethod == null) {
            synchronized (locker) {
                if (addMethod == null) {
                    addMethod = headers.getClass().getMethod("add", String.class, String.class);
                }
            }
        }
        if (addMethod == null) {
            throw new NoSuchMethodException("Method 'add' not found in " + headers);
        }
    }

    private void initMethodsReferences() throws Exception {
        // If both not null, we don't need to check further. If one is null, we need to initialize both.
        if (getHeadersMethod != null && getURIMethod != null) { return; }
        // Both fields are set in one block, getHeadersMethod first; if getURI is missing, the
        // first stays set and the next call looks both up again.
        synchronized (locker) {
            if (getHeadersMethod != null && getURIMethod != null) { return; }

            final Class<?> clazz = PreMain.getClass(ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
            if (clazz == null) {
                LOG.warn("Failed to retrieve class '{}'.", ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
                throw new ClassNotFoundException(ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
            }

            getHeadersMethod = clazz.getMethod("getHeaders");
            getURIMethod = clazz.getMethod("getURI");
        }
    }

    @Override
    public String getUrl() throws Exception {
        initMethodsReferences();
        // The result is the toString of whatever getURI returns, so a null URI throws
        // NullPointerException to the caller.
        return getURIMethod.invoke(request).toString();
    }

    @Override
    public String getName() {
        return "JettyHttpRequestWrapper";
    }

    @Override
    public boolean hasRequest() {
        return request != null;
    }
}
