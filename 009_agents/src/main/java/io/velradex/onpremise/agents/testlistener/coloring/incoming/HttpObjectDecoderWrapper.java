/*
 * Picks, once at construction, the reader that matches a Netty HTTP decoder, and forwards every
 * call to it. Only a decoder whose runtime class name is exactly HttpRequestDecoder gets the
 * reflective reader. Subclasses and other decoders get the empty request, so they report no
 * request and empty headers.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.netty.handler.codec.http.HttpObjectDecoder;
import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;

import java.util.Map;

public class HttpObjectDecoderWrapper implements IIncomingRequest {
	private IIncomingRequest incomingReq = null;

	public HttpObjectDecoderWrapper(HttpObjectDecoder httpObjectDecoder)
	{
		String decoderType = httpObjectDecoder.getClass().getName();
		if("io.netty.handler.codec.http.HttpRequestDecoder".equals(decoderType))
		{
			incomingReq = new HttpRequestDecoderWrapper(httpObjectDecoder);
		}
		else
		{
			incomingReq = EmptyIncomingRequest.INSTANCE;
		}
	}

	@Override
	public Map<String, String> getHeaders() throws Exception {
		return incomingReq.getHeaders();
	}

	@Override
	public String getName() {
		return incomingReq.getName();
	}

	@Override
	public boolean hasRequest() {
		return incomingReq.hasRequest();
	}

}
