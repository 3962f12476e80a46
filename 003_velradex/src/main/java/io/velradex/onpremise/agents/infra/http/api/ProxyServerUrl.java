/*
 * Resolves the proxy address once from the SLHttpConfiguration host and optional port, joined as
 * "host:port", and caches it in a volatile static field. get checks the field without locking, and
 * initValue checks again under the lock so only one thread resolves. A null result leaves the
 * cache empty, so the next get resolves again.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class ProxyServerUrl {

    private static volatile String proxyServerUrl = null;

    public static String get() {
        if (proxyServerUrl == null) {
            initValue();
        }
        return proxyServerUrl;
    }

    private static synchronized void initValue() {
        if (proxyServerUrl == null) {
            proxyServerUrl = new ProxyServerUrl().resolve();
        }
    }

    // Enable easy testing
    static void resetForTests() {
        proxyServerUrl = null;
    }

    public String resolve() {
        String host = SLHttpConfiguration.getProxyServerHost();
        if (StringUtils.isNullOrEmpty(host)) {
            return host;
        }

        Integer port = SLHttpConfiguration.getProxyServerPort();
        if (port != null) {
            host = String.format("%s:%s", host, port);
        }

        return validateHost(host);
    }

    private String validateHost(String host) {
        try {
            // Only URI syntax is checked; a value that fails to parse yields null instead of
            // throwing.
            new URI(host);
        } catch (URISyntaxException e) {
            return null;
        }

        return host;
    }

}
