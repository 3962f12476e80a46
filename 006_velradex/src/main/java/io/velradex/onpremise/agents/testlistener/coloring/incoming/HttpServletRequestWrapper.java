/*
 * Wraps an incoming servlet request held as a plain Object and reads its headers and request URI
 * by reflection against javax.servlet.http.HttpServletRequest, so the code needs no compile-time
 * servlet dependency. The three Method handles are static and shared by all instances.
 * initMethodsReferences fills them once, using double-checked locking under locker. Both
 * getHeaders and getRequestURI call it before invoking any handle.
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
	/**
	 * Volatile, so a thread that sees these fields as non-null on the unlocked fast path also sees
	 * fully published Method objects.
	 */
	private static volatile Method getHeaderNamesMethod;
	private static volatile Method getHeaderMethod;
	private static volatile Method getRequestURIMethod;
	
	private Object request;
	
	public HttpServletRequestWrapper(Object request) {
		this.request = request;
	}

	/**
	 * Convert the ServletRequest object into Map<String,String>
	 */
	public Map<String,String> getHeaders() throws Exception {
		// Can throw ClassNotFoundException or NoSuchMethodException when the servlet interface or
		// its methods cannot be resolved, and those exceptions reach the caller.
		initMethodsReferences();
		Map<String,String> httpHeaders = new HashMap<String,String>();
		
		if(getHeaderMethod == null) {
			LOG.warn("getHeaderMethod is null. Returning empty headers.");
			return httpHeaders;
		}
		
		if(getHeaderNamesMethod == null) {
			LOG.warn("getHeaderNamesMethod is null. Returning empty headers.");
			return httpHeaders;
		}
		
		@SuppressWarnings("unchecked")
		Enumeration<String> headerNames = (Enumeration<String>)getHeaderNamesMethod.invoke(request);
		
		// Each header name maps to the single value getHeader returns for it; if a name appears
		// twice in the enumeration, the later put replaces the earlier.
		while(headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			String value = (String)getHeaderMethod.invoke(request, headerName);
			httpHeaders.put(headerName, value);
		}
		
		return httpHeaders;
	}

	public String getRequestURI() throws Exception {
		initMethodsReferences();
		
		if(getRequestURIMethod == null) {
			LOG.warn("getRequestURIMethod is null. Returning null.");
			return null;
		}
		
		return (String)getRequestURIMethod.invoke(request);
	}

	public String getName() {
		return "HttpServletRequestWrapper";
	}

	public boolean hasRequest() {
		return request != null;
	}
	
	private void initMethodsReferences() throws ClassNotFoundException, NoSuchMethodException, SecurityException {
		if(getHeaderNamesMethod != null && getHeaderMethod != null && getRequestURIMethod != null) {
			return;
		}
		
		synchronized(locker) {
			// Checked again inside the lock because another thread may have finished
			// initialization while this one was waiting.
			if(getHeaderNamesMethod != null && getHeaderMethod != null && getRequestURIMethod != null) {
				return;
			}
			
			// The lookup goes through PreMain.getClass rather than Class.forName, and a null
			// result is turned into ClassNotFoundException so the failure reaches the caller
			// instead of leaving the handles null.
			Class<?> clazz = PreMain.getClass(HTTP_SERVLET_REQUEST_CLASS_NAME);
			if(clazz == null) {
				LOG.warn("Failed to retrieve class '{}'.",HTTP_SERVLET_REQUEST_CLASS_NAME);
				throw new ClassNotFoundException(HTTP_SERVLET_REQUEST_CLASS_NAME);
			}
			
			getHeaderNamesMethod = (Method)clazz.getMethod("getHeaderNames");
			getHeaderMethod = (Method)clazz.getMethod("getHeader", new Class[] {String.class});
			getRequestURIMethod = (Method)clazz.getMethod("getRequestURI");
		}
	}

}
