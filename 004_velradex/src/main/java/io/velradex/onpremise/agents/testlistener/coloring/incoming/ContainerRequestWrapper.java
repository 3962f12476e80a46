/*
 * Adapts an incoming request object, expected to be a Jersey ContainerRequest, to IIncomingRequest
 * by reaching its headers through reflection instead of a compile-time dependency. The two Method
 * handles are looked up lazily under a shared lock and cached in static volatile fields that every
 * instance reuses. getHeaders first triggers that lookup, then reads the header names and one
 * string value per name. Lookup and invocation failures are logged and recorded in ErrorsManager,
 * so the caller gets an empty or partial map rather than an exception.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerRequestWrapper implements IIncomingRequest {
    private static Logger LOG = LogFactory.getLogger(ContainerRequestWrapper.class);

    private Object containerRequest;

    private static final Object locker = new Object();

    private static final String CONTAINER_REQUEST_CLASS_NAME = "org.glassfish.jersey.server.ContainerRequest";

    /**
     * Shared by all instances and null until lookup succeeds; the cache only counts as filled when
     * both handles are non-null.
     */
    private volatile static Method getHeadersMethod;

    private volatile static Method getHeaderStringMethod;

    public ContainerRequestWrapper(Object containerRequest) {
        this.containerRequest = containerRequest;
    }

    @Override
    public String getName() {
        return "ContainerRequestWrapper";
    }

    @Override
    public boolean hasRequest() {
        return containerRequest != null;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Resolution has to run before the null checks below, or the first call would always see
        // null handles and return no headers.
        ensureMethodsReferencesSet();

        Map<String, String> httpHeaders = new HashMap<>();

        if (getHeaderStringMethod == null) {
            LOG.warn("getHeaderStringMethod is null. Returning empty headers.");
            return httpHeaders;
        }

        if (getHeadersMethod == null) {
            LOG.warn("getHeadersMethod is null. Returning empty headers.");
            return httpHeaders;
        }

        try {
            // Only the key set of this map is used; each value comes from getHeaderString, so a
            // name with several values yields the single string that method returns. A null
            // containerRequest makes invoke throw, and the catch turns that into an empty result.
            Map<String, List<String>> headerNames = (Map<String, List<String>>) getHeadersMethod.invoke(containerRequest);
            for (Map.Entry<String, List<String>> header: headerNames.entrySet()) {
                String headerName = header.getKey();
                String value = (String)getHeaderStringMethod.invoke(containerRequest, headerName);
                httpHeaders.put(headerName, value);
            }
        }
        catch (Exception e) {
            LOG.error("Failed retrieving http headers. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        return httpHeaders;
    }

    private void ensureMethodsReferencesSet() {
        // If both not null, we don't need to check further. If one is null, we need to initialize both.
        if (getHeadersMethod != null && getHeaderStringMethod != null) { return; }

        synchronized (locker) {
            if (getHeadersMethod != null && getHeaderStringMethod != null) { return; }

            try {
                // If the class is not visible, both handles stay null and the lookup is tried
                // again on every later call.
                final Class<?> clazz = PreMain.getClass(CONTAINER_REQUEST_CLASS_NAME);
                if (clazz != null) {
                    getHeadersMethod = clazz.getMethod("getHeaders");
                    getHeaderStringMethod = clazz.getMethod("getHeaderString", String.class);
                }
                else {
                    LOG.warn("Failed to retrieve class '{}'.", CONTAINER_REQUEST_CLASS_NAME);
                }
            }
            catch (NoSuchMethodException e) {
                LOG.error("Failed retrieving method via reflection. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }
}
