/*
 * Common view over sent requests: set a test id header, read URL and name, and check presence and
 * skip flags.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

public interface IOutgoingRequest {

	public void setHeader(final String headerName, final String testId) throws Exception;
	public String getUrl() throws Exception;
	public String getName();

	public boolean hasRequest();
	public boolean shouldIgnoreRequest();
}
