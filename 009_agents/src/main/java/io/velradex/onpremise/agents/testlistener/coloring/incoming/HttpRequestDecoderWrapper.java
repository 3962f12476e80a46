/*
 * Reads the headers of the message a Netty HTTP request decoder currently holds, using reflection
 * on a field named message. getHeaders first fetches that field, then checks that the message is
 * an HttpRequest, then copies each header entry into a new map. Failures while copying are logged
 * and recorded in ErrorsManager rather than thrown.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestDecoderWrapper implements IIncomingRequest {
	private static Logger LOG = LogFactory.getLogger(HttpRequestDecoderWrapper.class);

	private Object httpRequestDecoder = null;

	public HttpRequestDecoderWrapper(Object httpRequestDecoder)
	{
		this.httpRequestDecoder = httpRequestDecoder;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Throws RuntimeException when the field cannot be found or read.
		Object httpMessage = tryGetHttpMessage();
		try {
			// Loading the class by name through the message's own class loader gives the
			// HttpRequest type that this message's class sees. That lets isAssignableFrom compare
			// types from the same loader.
			Class<?> httpRequestClass = httpMessage.getClass().getClassLoader().loadClass("io.netty.handler.codec.http.HttpRequest");
			if(!httpRequestClass.isAssignableFrom(httpMessage.getClass())) {
				return null;
			}
			return getHeaders(httpMessage);

		} catch (ClassNotFoundException e) {
			LOG.error("Failed to load 'io.netty.handler.codec.http.HttpRequest' class. Error:", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getHeaders(Object httpRequest)
	{
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			Class<?> clazz = httpRequest.getClass();
			// Calls headers() by name and iterates the result as key and value entries. On a
			// failure, the entries copied so far are still returned.
			Iterable<Map.Entry<String,String>> headers = (Iterable<Map.Entry<String,String>>) clazz.getMethod("headers").invoke(httpRequest);
			for(Map.Entry<String,String> header: headers)
			{
				map.put(header.getKey(), header.getValue());
			}
		}
		catch(Exception e)
		{
			LOG.error("Failed getting request headers. Error:", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}

		return map;
	}

	private Object tryGetHttpMessage()
	{
		try
		{
			// The field is looked up on the decoder's parent class, one level up, not on the
			// decoder class itself.
			Field f = httpRequestDecoder.getClass().getSuperclass().getDeclaredField("message");
			f.setAccessible(true);
			Object message =  f.get(httpRequestDecoder);
			return message;
		}
		catch(Exception e)
		{
			String message = "HttpRequestDecoderWrapper.tryGetHttpMessage - Failed to get the 'message' field.";
			throw new RuntimeException(message,e);
		}
	}

	@Override
	public String getName() {
		return "HttpRequestDecoderWrapper";
	}

	@Override
	public boolean hasRequest() {
		return httpRequestDecoder != null;
	}
}
