/*
 * Adapts a java.net.URLConnection for outgoing-request handling: headers become request
 * properties, and the URL protocol decides whether the connection counts as a request and whether
 * it is ignored.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;

import java.net.URLConnection;

public class URLConnectionWrapper implements IOutgoingRequest {

	private URLConnection connection;
	
	public URLConnectionWrapper(URLConnection con) {
		this.connection = con;
	}

	public void setHeader(String header, String value) {
		connection.setRequestProperty(header, value);
	}

	public String getUrl() {
		return connection.getURL().toString();
	}

	public String getName() {
		return "URLConnectionWrapper";
	}

	public boolean hasRequest() {
		
		boolean result = (connection != null && connection.getURL() != null);
		if (!result)
			return false;
		
		String protocol = connection.getURL().getProtocol();
		// Only http, https and jar qualify, compared case-insensitively; a file: URL, for example,
		// gives false.
		result = ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol) || "jar".equalsIgnoreCase(protocol));
		
		return result;
	}
	
	public boolean shouldIgnoreRequest() {
		
		boolean result = hasRequest();

		if (!result)
			return false;
		
		String protocol = connection.getURL().getProtocol();
		// Of the protocols hasRequest accepts, only jar is ignored; a connection that fails
		// hasRequest also returns false here.
		result = ("jar".equalsIgnoreCase(protocol));
		
		return result;
	}

}
