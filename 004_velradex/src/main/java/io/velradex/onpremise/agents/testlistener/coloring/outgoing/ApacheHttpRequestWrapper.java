/*
 * Wraps an outgoing request, expected to implement the HttpRequest interface named by the
 * converted constant, so the agent can add headers and read the request URI through reflection.
 * Method handles are cached in static volatile fields shared by all instances and filled with
 * double-checked locking on one lock. Failures are not swallowed here: a missing class or method,
 * or an error inside the invoked method, reaches the caller as an exception.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;

public class ApacheHttpRequestWrapper implements IOutgoingRequest
{
    private static Logger LOG = LogFactory.getLogger(ApacheHttpRequestWrapper.class);

    private final static Object locker = new Object();

    private static final String ORG_APACHE_HTTP_HTTP_REQUEST = ClassNameConverter.hashtagToClassName("io.velradex.dependencies.org#apache#http#HttpRequest");

    private volatile static Method addHeaderMethod;
    private volatile static Method getRequestLineMethod;
    private volatile static Method getUriMethod;
    private Object request;

    public ApacheHttpRequestWrapper(Object request)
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
        // addHeader is used, so a header that already exists gets another value next to it instead
        // of being replaced.
        addHeaderMethod.invoke(request, header, value);
    }

    /**
     * The handle is taken from the runtime class of the request line passed on the first call and
     * is then reused for every later request line.
     */
    private void initGetUrlMethod(Object requestLine) throws Exception {
        if (getUriMethod == null) {
            synchronized (locker) {
                if (getUriMethod == null) {
                    getUriMethod = requestLine.getClass().getMethod("getUri");
                }
            }
        }
        if (getUriMethod == null) {
            throw new NoSuchMethodException("Method 'add' not found in " + requestLine);
        }
    }

    private void initMethodsReferences() throws Exception {
        // If both not null, we don't need to check further. If one is null, we need to initialize both.
        if (addHeaderMethod != null && getRequestLineMethod != null) { return; }
        synchronized (locker) {
            if (addHeaderMethod != null && getRequestLineMethod != null) { return; }

            final Class<?> clazz = PreMain.getClass(ORG_APACHE_HTTP_HTTP_REQUEST);
            if (clazz == null) {
                LOG.warn("Failed to retrieve class '{}'.", ORG_APACHE_HTTP_HTTP_REQUEST);
                // Thrown rather than returning, so setHeader and getUrl never invoke through a
                // null handle.
                throw new ClassNotFoundException(ORG_APACHE_HTTP_HTTP_REQUEST);
            }

            addHeaderMethod = clazz.getMethod("addHeader", String.class, String.class);
            getRequestLineMethod = clazz.getMethod("getRequestLine");
        }
    }

    @Override
    public String getUrl() throws Exception {
        initMethodsReferences();
        Object requestLine = getRequestLineMethod.invoke(request);
        initGetUrlMethod(requestLine);
        // Two reflective hops: request to request line, then request line to its URI, turned into
        // a string with toString.
        return getUriMethod.invoke(requestLine).toString();
    }

    @Override
    public String getName() {
        return "ApacheHttpRequestWrapper";
    }

    @Override
    public boolean hasRequest() {
        return request != null;
    }
}
