/*
 * Base for service clients that settle the target server and token once, at construction, and
 * build one HTTP client on first demand. The server is chosen in a fixed order: a proxy-server URL
 * from ProxyServerUrl, then a collector URL from SLHttpConfiguration, then the server passed in;
 * only the first choice drops the token. Subclasses supply a tag for log lines and make their
 * calls through getHttpClient. The error helpers write each message both to the class logger and
 * to a console logger.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
public abstract class SLServiceProxy {

    private static Logger LOG = LogFactory.getLogger(SLServiceProxy.class);

    private String token;

    private String proxyConfig;

    private String server;

    private boolean compressRequests;

    private SLHttpClient httpClient;

    public SLServiceProxy(SLAgentConfiguration cfg) {
        this(cfg.getToken(), cfg.getServer(), cfg.getProxy());
    }

    public SLServiceProxy(String token, String server, String proxyConfig) {
        this(token, server, proxyConfig, false);
    }

    /**
     * The global proxy-server and collector settings are read only here, so changing them later
     * does not redirect an existing instance.
     */
    public SLServiceProxy(String token, String server, String proxyConfig, boolean compressRequests) {
        String proxyServerHost = ProxyServerUrl.get();
        if (StringUtils.isNotEmpty(proxyServerHost)) {
            LOG.info("[{}] : using proxy-server {} ", getTag(), proxyServerHost);
            this.server = proxyServerHost;
            // requests sent to the proxy server carry no token
            this.token = null;
        } else if (StringUtils.isNotEmpty(SLHttpConfiguration.getCollectorUrl())) {
            this.server = SLHttpConfiguration.getCollectorUrl();
            this.token = token;
        } else {
            this.server = server;
            this.token = token;
        }
        this.proxyConfig = proxyConfig;
        this.compressRequests = compressRequests;
    }

    protected SLHttpClient getHttpClient() {
        // The client is built on first use from the token, proxy settings and compression flag as
        // they stand then; setting those fields afterwards does not reach a client that already
        // exists.
        if (httpClient == null) {
            httpClient = SLHttpClientFactory.getDefaultHttpClient(token, getProxyInfo());
            httpClient.setCompressRequests(compressRequests);
        }
        return httpClient;
    }

    protected ProxyInfo getProxyInfo() {
        // A new ProxyInfo is built from the raw proxyConfig string on each call.
        return new ProxyInfo(proxyConfig);
    }

    protected void logError(String errorMsg, Exception exception) {
        // The exception is added through toString, which gives its class and message but no stack
        // trace.
        String logMsg = errorMsg + ", error:" + exception.toString();
        LOG.error(logMsg);
        logConsoleError(logMsg);
    }

    protected void logConsoleError(String errorMsg) {
        // A console logger is created on each call rather than kept in a field.
        ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
        consoleLog.error(errorMsg);
    }

    /**
     * Label that prefixes log lines, such as the proxy-server notice in the constructor.
     */
    public abstract String getTag();
}
