/*
 * Chooses the HTTP client for callers. When the sl.useCustomClient property is on and the proxy is
 * null or not authorized, each call returns a new SLCustomHttpClient. Otherwise every caller gets
 * one shared SLApacheHttpClient, built on first use. That shared client keeps the token and proxy
 * it was first built with, and later arguments are ignored while the field is set.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.custom.SLCustomHttpClient;

public final class SLHttpClientFactory {

    private static volatile SLApacheHttpClient httpApacheClient = null;

    public synchronized static SLHttpClient getDefaultHttpClient(String token, ProxyInfo proxyInfo) {
        SLHttpClient customHttpClient = createCustomHttpClient(token, proxyInfo);
        if (customHttpClient != null) {
            return customHttpClient;
        }
        return initSLApacheHttpClient(token, proxyInfo);
    }

    public synchronized static SLApacheHttpClient getSLApacheHttpClient(String token, ProxyInfo proxyInfo) {
        return initSLApacheHttpClient(token, proxyInfo);
    }

    public static void resetForTestsOnly() {
        httpApacheClient = null;
    }

    private static SLHttpClient createCustomHttpClient(String token, ProxyInfo proxyInfo) {
        final boolean useCustomClient = SLHttpConfiguration.isUseCustomClient();

        if (useCustomClient && (proxyInfo == null || !proxyInfo.isAuthorized())) {
            return new SLCustomHttpClient(token, proxyInfo);
        }
        return null;
    }

    private static SLApacheHttpClient initSLApacheHttpClient(String token, ProxyInfo proxyInfo) {
        // Both public callers synchronize on the class, so two threads cannot each build a client
        // here.
        if (httpApacheClient == null) {
            httpApacheClient = new SLApacheHttpClient(token, proxyInfo);
        }
        return httpApacheClient;
    }
}
