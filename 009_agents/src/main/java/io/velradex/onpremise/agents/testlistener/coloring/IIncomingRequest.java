/*
 * Common view over received requests: headers, a name, and whether one exists.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import java.util.Map;

public interface IIncomingRequest {

	public Map<String, String> getHeaders() throws Exception;
	public String getName();

	public boolean hasRequest();
}
