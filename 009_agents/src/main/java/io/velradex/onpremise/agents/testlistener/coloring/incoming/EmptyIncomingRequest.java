/*
 * Incoming request with no content, reached through the shared INSTANCE: hasRequest reports false
 * and getHeaders gives an empty map.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;

import java.util.HashMap;
import java.util.Map;

public class EmptyIncomingRequest implements IIncomingRequest {

	public static EmptyIncomingRequest INSTANCE = new EmptyIncomingRequest();

	private EmptyIncomingRequest()
	{

	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map on every call, so entries a caller adds never show up in later calls.
		return new HashMap<String, String>();
	}

	@Override
	public String getName() {
		return "EmptyIncomingRequest";
	}

	@Override
	public boolean hasRequest() {
		return false;
	}

}
