/*
 * Adapts a Jetty client request, held only as Object, to IOutgoingRequest through reflection. The
 * handles for getHeaders and getURI are resolved from the request class found by PreMain. The
 * handle for add is resolved from the runtime class of the first headers object returned. All
 * three live in static volatile fields shared across instances under one lock. setHeader goes from
 * the request to its headers collection and then calls add on it; getUrl calls getURI and converts
 * the result with toString.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;

/**
 * Wraps a org.eclipse.jetty.client.HttpRequest object.
 * In order to work, we use reflection to avoid dependency to the jetty client.
 * The object should implements the following methods: <br>
 *     HttpFields getHeaders(); <br>
 *     URI getURI();<br>
 *     The class HttpFields should hold the method - void add(String, String).
 *
 */
public class JettyHttpRequestWrapper implements IOutgoingRequest {
    private static Logger LOG = LogFactory.getLogger(JettyHttpRequestWrapper.class);

    private static final Object locker = new Object();

    private static final String ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST = ClassNameConverter.hashtagToClassName("org#eclipse#jetty#client#HttpRequest");

    /**
     * Shared by all wrappers; volatile so handles set inside the lock are seen by threads checking
     * them outside it.
     */
    private static volatile Method getHeadersMethod;
    private static volatile Method getURIMethod;
    private static volatile Method addMethod;

    /**
     * May be null; only hasRequest guards against that.
     */
    private Object request;

    public JettyHttpRequestWrapper(Object request) {
        this.request = request;
    }

    @Override
    public void setHeader(String header, String value) throws Exception {
        initMethodsReferences();

        Object headers = getHeadersMethod.invoke(request);
        // When getHeaders returns null, the header is silently dropped and no exception is raised.
        if (headers != null) {
            initAddMethod(headers);
            // The String array is spread as the two arguments of add, so it receives header and
            // value.
            addMethod.invoke(headers, new String[] {header, value});
        }
    }

    @Override
    public String getUrl() throws Exception {
        initMethodsReferences();
        // A null URI from getURI would make toString throw a NullPointerException to the caller.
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

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }

    /**
     * Double-checked lazy init keyed on the first headers object's class; later headers objects
     * reuse that handle.
     */
    private void initAddMethod(Object headers) throws Exception{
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

    /**
     * Skips the lock only when both handles are present. If the class lookup fails, nothing is
     * cached and the next call tries again.
     */
    private void initMethodsReferences() throws Exception {
        if (getHeadersMethod != null && getURIMethod != null) {
            return;
        }
        synchronized (locker)  {
            if (getHeadersMethod != null && getURIMethod != null) {
                return;
            }

            Class<?> clazz = PreMain.getClass(ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
            if (clazz == null) {
                LOG.warn("Failed to retrieve class '{}'.", ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
                throw new ClassNotFoundException(ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
            }

            // getMethod throws NoSuchMethodException when either method is absent, and the caller
            // sees it.
            getHeadersMethod = clazz.getMethod("getHeaders");
            getURIMethod = clazz.getMethod("getURI");
        }
    }
}
