/*
 * Adapts a java.net.URLConnection to IOutgoingRequest. Headers are set as request properties, and
 * the URL is reported as the connection's URL. Only http, https and jar protocols count as
 * requests. Jar ones are then marked to be ignored, so in practice only http and https are
 * colored.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;

import java.net.URLConnection;

public class URLConnectionWrapper implements IOutgoingRequest {
    private URLConnection connection;

    public URLConnectionWrapper(URLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void setHeader(String header, String value) {
        // setRequestProperty replaces any existing value for the same key.
        connection.setRequestProperty(header, value);
    }

    @Override
    public String getUrl() {
        return connection.getURL().toString();
    }

    @Override
    public String getName() {
        return "URLConnectionWrapper";
    }

    @Override
    public boolean hasRequest() {
        if (connection == null) {
            return false;
        }
        String protocol = connection.getURL().getProtocol();
        // Comparison ignores case, so a protocol such as "HTTPS" is accepted.
        if (!"http".equalsIgnoreCase(protocol)
                && !"https".equalsIgnoreCase(protocol)
                && !"jar".equalsIgnoreCase(protocol)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean shouldIgnoreRequest() {
        // Checks hasRequest first so that a null connection is never dereferenced.
        if (hasRequest()) {
            String protocol = connection.getURL().getProtocol();

            // Requests to jar urls are ignored.
            if ("jar".equalsIgnoreCase(protocol)) {
                return true;
            }
        }

        return false;
    }
}
