/*
 * Builds the Apache HttpClient setup for agent calls and then stamps each outgoing request.
 * initRequestConfiguration must run first. It picks the connection manager (certificate-ignoring,
 * mTLS or default pooling), puts timeouts and an optional proxy into a RequestConfig, stores that
 * config and installs it on the builder. configureRequest later attaches the stored RequestConfig
 * to each request. It also adds either a bearer token or proxy-service headers, plus agent
 * identification headers when given an SLHttpRequest. Whether proxy-service mode applies is fixed
 * at construction.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.AuthScope;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.CredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.client5.http.config.RequestConfig;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.auth.BasicScheme;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.io.HttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.protocol.HttpClientContext;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpHost;
import io.velradex.dependencies.org.apache.hc.core5.http.io.SocketConfig;
import io.velradex.dependencies.org.apache.hc.core5.util.Timeout;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.virtualagents.VirtualAgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.http.utils.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import io.velradex.dependencies.org.slf4j.Logger;

public class HttpRequestConfigurator {

    private static final Logger LOG = LogFactory.getLogger(HttpRequestConfigurator.class);

    private final String token;
    private final boolean compressRequest;
    private final ProxyInfo proxyInfo;

    /**
     * Set by initRequestConfiguration and reused for every request. It stays null until that call
     * runs.
     */
    private RequestConfig requestConfiguration;
    /**
     * True when a proxy server host is configured. It switches per-request behavior from bearer
     * auth to proxy-service headers and is separate from proxyInfo, which drives the
     * transport-level proxy.
     */
    private final boolean useProxyServer;



    public HttpRequestConfigurator(String token, boolean compressRequest, ProxyInfo proxyInfo) {
        this.token = token;
        this.compressRequest = compressRequest;
        this.proxyInfo = proxyInfo;
        // Read once into a final field, so later configuration changes do not affect this
        // instance.
        this.useProxyServer = StringUtils.isNotEmpty(SLHttpConfiguration.getProxyServerHost());
    }

    public void configureRequest(HttpUriRequestBase httpRequest, AuthorizationMode authorizationMode) throws Exception {
        // Without an SLHttpRequest there is no service tag and ignore-404 is false. No agent
        // identification headers are added on this path.
        configureRequest(httpRequest, authorizationMode, null, false);
    }

    public void configureRequest(HttpUriRequestBase httpRequest, AuthorizationMode authorizationMode, SLHttpRequest<?> slHttpRequest) throws Exception {
        // Identification headers are set after the auth or proxy headers. When a virtual agent id
        // is present, the virtual agent headers are used in place of the regular agent headers.
        configureRequest(httpRequest, authorizationMode, slHttpRequest.getServiceTag(), slHttpRequest.isIgnoreError404());
        if (slHttpRequest.getVirtualAgentId() != null) {
            // Set the virtual agent identification headers
            VirtualAgentIdentificationDataHolder.setAgentMetadataHttpHeaders(slHttpRequest.getVirtualAgentId(), httpRequest);
        }
        else {
            // Set the agent identification headers
            AgentIdentificationDataHolder.setAgentMetadataHttpHeaders(httpRequest);
        }
    }

    private void configureRequest(HttpUriRequestBase httpRequest, AuthorizationMode authorizationMode, String serviceTag, boolean ignoreError404) throws Exception {
        // The bearer token is sent only when no proxy server host is configured. In proxy-server
        // mode, an AUTHORIZED request gets no Authorization header here.
        if (!useProxyServer && authorizationMode.equals(AuthorizationMode.AUTHORIZED)) {
            httpRequest.setHeader("Authorization", "Bearer " + token);
        }
        if (useProxyServer) {
            setProxyServerHeaders(httpRequest, serviceTag, ignoreError404);
        }
        // Attaches the config built in initRequestConfiguration to this request.
        httpRequest.setConfig(requestConfiguration);
    }

    private void setProxyServerHeaders(HttpUriRequestBase httpRequest, String serviceTag, boolean ignoreError404) {
        if (serviceTag != null) {
            httpRequest.setHeader("sl-service-proxy-tag", serviceTag);
        }
        // In proxy-server mode this header is always sent, as "true" or "false". The tag header is
        // sent only when a tag exists.
        httpRequest.setHeader("ignore-error-404", String.valueOf(ignoreError404));
    }

    public ContentType resolveContentType(SLHttpRequest<?> request) {
        // Only octet-stream maps to binary, and every other content type is sent as JSON. A null
        // content type makes the switch throw NullPointerException.
        switch (request.getContentType()) {
            case APPLICATION_OCTET_STREAM:
                return ContentType.APPLICATION_OCTET_STREAM;
            default:
                return ContentType.APPLICATION_JSON;
        }
    }

    protected HttpClientBuilder withProxy(HttpClientBuilder httpClientBuilder, RequestConfig.Builder requestConfigBuilder) {

        // Configure the proxy with protocol, host, and port
        URL proxyUrl = proxyInfo.getUrl();
        // URL.getPort returns -1 when the proxy URL has no explicit port, and that value is passed
        // to HttpHost unchanged.
        HttpHost proxyHost = new HttpHost(proxyUrl.getProtocol(), proxyUrl.getHost(), proxyUrl.getPort());
        requestConfigBuilder.setProxy(proxyHost);

        if (proxyInfo.isAuthorized()) {
            httpClientBuilder = withCredentials(httpClientBuilder);
            // Restricts proxy authentication to the Basic scheme, so the credentials registered by
            // withCredentials are offered with it.
            requestConfigBuilder.setProxyPreferredAuthSchemes(Arrays.asList("Basic"));
        }

        LOG.info("using proxy:'{}'", proxyInfo);

        return httpClientBuilder;
    }

    protected HttpClientBuilder withCredentials(HttpClientBuilder httpClientBuilder) {

        CredentialsProvider credsProvider = createCredentialsProvider();
        httpClientBuilder.setDefaultCredentialsProvider(credsProvider);

        return httpClientBuilder;
    }

    protected CredentialsProvider createCredentialsProvider() {
        // Create a CredentialsProvider and set the credentials for the proxy server
        BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
        // Credentials are scoped to the proxy host and port from proxyInfo. A null password throws
        // NullPointerException at toCharArray.
        credsProvider.setCredentials(new AuthScope(proxyInfo.getHost(), proxyInfo.getPort()),
                                     new UsernamePasswordCredentials(proxyInfo.getUser(), proxyInfo.getPassword().toCharArray()));

        // Set up the AuthCache with the basic authentication scheme
        AuthCache authCache = new BasicAuthCache();
        BasicScheme basicAuth = new BasicScheme();
        HttpHost proxyHost = new HttpHost(proxyInfo.getProtocol(), proxyInfo.getHost(), proxyInfo.getPort());
        authCache.put(proxyHost, basicAuth);

        // Add AuthCache to the client context
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credsProvider);
        context.setAuthCache(authCache);

        return credsProvider;
    }

    public HttpClientBuilder initRequestConfiguration(HttpClientBuilder httpClientBuilder) {
        // SSL is configured first because it installs the connection manager. The request config
        // built below is independent of that choice.
        httpClientBuilder = configureSSL(httpClientBuilder);

        // All timeouts are in milliseconds from SLHttpConfiguration: connect, waiting for a pooled
        // connection (taken from the read timeout setting), and response. Compression follows the
        // constructor flag.
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                                                                  .setContentCompressionEnabled(compressRequest)
                                                                  .setConnectTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getConnectionTimeoutMsec()))
                                                                  .setConnectionRequestTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getReadTimeoutMsec()))
                                                                  .setResponseTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getReadResponseTimeoutMsec()));


        // The proxy is skipped for null or empty proxyInfo. It must be added before build() so the
        // proxy host ends up in the stored config.
        if (proxyInfo != null && !proxyInfo.isEmpty()) {
            httpClientBuilder = withProxy(httpClientBuilder, requestConfigBuilder);
        }

        // Stored so configureRequest can attach this same config to each request.
        requestConfiguration = requestConfigBuilder.build();
        httpClientBuilder.setDefaultRequestConfig(requestConfiguration);
        return httpClientBuilder;
    }

    protected HttpClientBuilder configureSSL(HttpClientBuilder httpClientBuilder) {
        // Certificate-ignoring mode is checked before mTLS. Its connection manager also uses a
        // no-op hostname verifier.
        if (SSLCertificateHandler.shouldIgnoreCertificateErrors()) {
            LOG.debug("SSL configuration ignores the certificate errors");
            SSLContext sslContext = SSLCertificateHandler.createCustomSSLContext();

            // If no custom context can be created, control falls through to the mTLS or default
            // manager below.
            if (sslContext != null) {

                SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactoryBuilder.create()
                                                                                               .setSslContext(sslContext)
                                                                                               .setHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                                                                                               .build();

                HttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                                                                                                         .setSSLSocketFactory(sslSocketFactory)
                                                                                                         .setDefaultSocketConfig(getSocketConfig())
                                                                                                         .build();

                return httpClientBuilder.setConnectionManager(connectionManager);
            }
        }


        // Returns null when mTLS is off or not fully configured, in which case the plain default
        // pooling manager is used.
        PoolingHttpClientConnectionManager httpClientConnectionManager = MtlsHttpClientConnectionManagerFactory.createClientConnectionManager();
        if(httpClientConnectionManager == null) {
            httpClientConnectionManager = getDefaultHttpClientConnectionManager();
        }
        
        // Configure the client connection manager socket configuration
        httpClientConnectionManager.setDefaultSocketConfig(getSocketConfig());
        return httpClientBuilder.setConnectionManager(httpClientConnectionManager);
    }

    private PoolingHttpClientConnectionManager getDefaultHttpClientConnectionManager() {
        return PoolingHttpClientConnectionManagerBuilder.create().build();
    }

    private SocketConfig getSocketConfig() {
        return SocketConfig.custom()
                           .setSoTimeout(Timeout.ofMilliseconds(SLHttpConfiguration.getSocketConnectionTimeoutMsec()))
                           .build();
    }
}
