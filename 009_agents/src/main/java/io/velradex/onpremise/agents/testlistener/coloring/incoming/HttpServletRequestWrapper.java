/*
 * Reads all headers of a servlet request object through reflection. The two Method handles are
 * looked up from HttpServletRequest, resolved through PreMain.getClass. They are cached in static
 * volatile fields shared by all instances. getHeaders then lists the header names and fetches one
 * value per name.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class HttpServletRequestWrapper implements IIncomingRequest {
	private static Logger LOG = LogFactory.getLogger(HttpServletRequestWrapper.class);
	private static final Object locker = new Object();
	private static final String HTTP_SERVLET_REQUEST_CLASS_NAME = "javax.servlet.http.HttpServletRequest";

	private static volatile Method getHeaderNamesMethod;
	private static volatile Method getHeaderMethod;

	private Object request;

	public HttpServletRequestWrapper(final Object request) {
		this.request = request;
	}

	@Override
	public Map<String, String> getHeaders() throws Exception {
		initMethodsReferences();
		Map<String, String> httpHeaders = new HashMap<>();

		if (getHeaderMethod == null) {
			LOG.warn("getHeaderMethod is null. Returning empty headers.");
			return httpHeaders;
		}

		if (getHeaderNamesMethod == null) {
			LOG.warn("getHeaderNamesMethod is null. Returning empty headers.");
			return httpHeaders;
		}

		@SuppressWarnings("unchecked")
        Enumeration<String> headerNames = (Enumeration<String>) getHeaderNamesMethod.invoke(request);
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			// The servlet getHeader call returns only the first value of a repeated header, so a
			// header sent several times keeps a single value here.
			String value = (String) getHeaderMethod.invoke(request, headerName);
			httpHeaders.put(headerName, value);
		}
		return httpHeaders;
	}

	@Override
	public String getName() {
		return "HttpServletRequestWrapper";
	}

	@Override
	public boolean hasRequest() {
		return request != null;
	}

	private void initMethodsReferences() throws ClassNotFoundException, NoSuchMethodException, SecurityException
	{
		// Double-checked locking. The check outside the lock keeps the common path lock-free, and
		// the repeat inside the lock stops two threads from both doing the lookup. volatile makes
		// the handles that one thread stores visible to the others.
		if((getHeaderNamesMethod != null) &&
		   (getHeaderMethod != null)){
			return;
		}

		synchronized (locker) {

			if((getHeaderNamesMethod != null) &&
			   (getHeaderMethod != null)){
				return;
			}

			// A null from PreMain.getClass becomes ClassNotFoundException, which getHeaders passes
			// on to its caller. Nothing is cached in that case, so the next call tries again.
			Class<?> clazz = PreMain.getClass(HTTP_SERVLET_REQUEST_CLASS_NAME);
			if (clazz == null) {
				LOG.warn("Failed to retrieve class '{}'.", HTTP_SERVLET_REQUEST_CLASS_NAME);
				throw new ClassNotFoundException(HTTP_SERVLET_REQUEST_CLASS_NAME);
			}
			getHeaderNamesMethod = clazz.getMethod("getHeaderNames");
			getHeaderMethod = clazz.getMethod("getHeader", String.class);
		}
	}
}
