/*
 * Adapts an Apache HTTP client request, held only as Object, to IOutgoingRequest by calling its
 * methods through reflection, so the agent needs no compile-time dependency on that client. The
 * Method handles are looked up lazily, kept in static volatile fields shared by every instance,
 * and guarded by one lock. setHeader and getUrl each resolve the handles before invoking them.
 * getUrl takes two hops: it reads the request line from the request, then the URI from that
 * request line.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;

/**
 * Wraps a org.apache.http.HttpRequest object.
 * In order to work, we use reflection to avoid dependency to the apache http client.
 * The object should implements the following methods: <br>
 *     void addHeader(String header, String value); <br>
 *     RequestLine getRequestLine();<br>
 *
 */
public class ApacheHttpRequestWrapper implements IOutgoingRequest {
    private static Logger LOG = LogFactory.getLogger(ApacheHttpRequestWrapper.class);

    private static final Object locker = new Object();

    /**
     * Built from the hashtag-separated form when the class loads, and resolved to a Class later
     * through PreMain.getClass.
     */
    private static final String ORG_APACHE_HTTP_HTTP_REQUEST = ClassNameConverter.hashtagToClassName("org#apache#http#HttpRequest");

    /**
     * The cache is shared by all wrappers; volatile makes a handle written inside the lock visible
     * to threads that read it outside the lock.
     */
    private static volatile Method addHeaderMethod;
    private static volatile Method getRequestLineMethod;
    private static volatile Method getUriMethod;

    /**
     * May be null; hasRequest reports this, but setHeader and getUrl invoke on it without a null
     * check.
     */
    private Object request;

    public ApacheHttpRequestWrapper(Object request) {
        this.request = request;
    }

    @Override
    public void setHeader(String header, String value) throws Exception {
        initMethodsReferences();
        // The String array becomes the varargs argument array, so addHeader receives header and
        // value as its two parameters.
        addHeaderMethod.invoke(request, new String[] {header, value});
    }

    @Override
    public String getUrl() throws Exception {
        initMethodsReferences();
        Object requestLine = getRequestLineMethod.invoke(request);
        // getUri can only be looked up once a request line exists, because it is found on that
        // object's runtime class.
        initGetUrlMethod(requestLine);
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

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }

    /**
     * Double-checked lazy init: the outer check skips the lock once resolved, and the inner check
     * stops two racing threads from both assigning. The handle comes from the class of the first
     * request line seen and is reused for later ones.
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

    /**
     * Returns early only if both handles are set; otherwise both are looked up again under the
     * lock. When the class cannot be found, the exception leaves nothing cached, so the next call
     * retries.
     */
    private void initMethodsReferences() throws Exception {
        if (addHeaderMethod != null && getRequestLineMethod != null) {
            return;
        }
        synchronized (locker)  {
            if (addHeaderMethod != null && getRequestLineMethod != null) {
                return;
            }

            Class<?> clazz = PreMain.getClass(ORG_APACHE_HTTP_HTTP_REQUEST);
            if (clazz == null) {
                LOG.warn("Failed to retrieve class '{}'.", ORG_APACHE_HTTP_HTTP_REQUEST);
                throw new ClassNotFoundException(ORG_APACHE_HTTP_HTTP_REQUEST);
            }
            // getMethod throws NoSuchMethodException if the method is absent, and that propagates
            // to the caller.
            addHeaderMethod = clazz.getMethod("addHeader", String.class, String.class);
            getRequestLineMethod = clazz.getMethod("getRequestLine");
        }
    }
}
