/*
 * Test helper: a client built with a fixed token and no proxy, plus a connection subclass that
 * makes the protected connection factories public by delegating to the originals.
 */
package io.velradex.onpremise.agents.infra.http.custom;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;

import java.net.HttpURLConnection;
import java.net.URL;

class TestableSLCustomHttpClient extends SLCustomHttpClient {

    static final String TOKEN="token";

    public TestableSLCustomHttpClient( String token, ProxyInfo proxyInfo){
        super(token, proxyInfo);
    }

    public TestableSLCustomHttpClient(){
        this(TOKEN, null);
    }

    /**
     * The overrides change only visibility, so tests can call the factories directly with
     * unchanged behavior.
     */
    static class TestableCustomHttpConnection extends CustomHttpConnection{
        @Override
        public HttpURLConnection createHttpConnection(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
            return super.createHttpConnection(targetUrl, proxyInfo);
        }

        @Override
        public HttpURLConnection  createHttpConnectionViaProxy(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
            return super.createHttpConnectionViaProxy(targetUrl, proxyInfo);
        }
    }
}
