/*
 * Sends single HTTP requests and file downloads over java.net.HttpURLConnection. Both paths get
 * their connection from createHttpConnection, which picks a direct or HTTP-proxy route and then
 * hands the connection to SSLCertificateHandler.configureConnection. sendRequest configures the
 * connection through setupConnectionObject, writes any POST body, and reads the status and then
 * the body into the caller's result. A 404 leaves as SLHttp404NotFoundException, and every other
 * failure is logged and wrapped in SLHttpException.
 */
package io.velradex.onpremise.agents.infra.http.custom;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor.FileReader;
import io.velradex.onpremise.agents.infra.http.utils.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.http.utils.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

public class CustomHttpConnection {

    private static Logger LOG = LogFactory.getLogger(CustomHttpConnection.class);

    @Getter
    @Setter
    private String charset;

    public CustomHttpConnection() {
        charset = "utf-8";
    }

    /**
     * Fills in and returns the same slResult it was given, status code first and then the body. A
     * URL that does not parse as java.net.URL ends up as SLHttpException like any other failure.
     */
    public <T> SLHttpResult<T> sendRequest(SLHttpCustomRequest request, ProxyInfo proxyInfo, SLHttpResult<T> slResult) {
        HttpRequestMethod requestMethod = request.getRequestMethod();
        HttpURLConnection connection = null;
        try {
            URL targetUrl = new URL(request.getUrl());
            connection = createHttpConnection(targetUrl, proxyInfo);
            // Locks only this connection object. The redirect setting is per connection, so
            // concurrent HEAD and GET calls do not see each other's setting.
            synchronized (connection) {
                setupConnectionObject(request, requestMethod, connection);
                // The body must be written before getResponseCode, which sends the request; after
                // that the output stream can no longer be written. getOutputStream works here only
                // because setupConnectionObject enabled output for POST.
                if (requestMethod == HttpRequestMethod.POST) {
                    HttpRequestResponseMapper.putRequestBodyToStream(request, connection.getOutputStream());
                }
                slResult.setStatusCode(connection.getResponseCode());
                if (slResult.getStatusCode() == 404) {
                    throw new SLHttp404NotFoundException(slResult);
                } else if (slResult.getStatusCode() >= 400) {
                    HttpRequestResponseMapper.setResponseBody(slResult, connection.getErrorStream());
                } else {
                    HttpRequestResponseMapper.setResponseBody(slResult, connection.getInputStream());
                }
            }
        } catch (SLHttp404NotFoundException e) {
            throw e;
        } catch (Throwable e) {
            String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", requestMethod, request.getUrl(), e);
            LOG.error(msg, e);
            throw new SLHttpException(msg, slResult, e);
        }
        return slResult;
    }

    public SLHttpResultVoid downloadFile(String fromUrl, String toFileName, ProxyInfo proxyInfo) {
        // Adapter driven by FileDownloadExecutor. readFile only opens the connection, and the
        // request goes out when the connection is first read. All three methods share the
        // connection field, so readFile must run first; until then the status is -1 and the stream
        // is null.
        FileReader reader = new FileReader() {
            private HttpURLConnection connection = null;

            @Override
            public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {
                URL targetUrl = new URL(fromUrl);
                connection = createHttpConnection(targetUrl, proxyInfo);
            }

            @Override
            public int getStatusCode() {
                try {
                    // -1 covers both "no connection yet" and "reading the status failed".
                    return connection ==  null ? -1 :  connection.getResponseCode();
                } catch (Exception e) {
                    LOG.warn("Get status code with exception", e);
                    return -1;
                }

            }

            @Override
            public InputStream getInputSTream() throws Throwable {
                if (connection != null) {
                    return connection.getInputStream();
                }
                return null;
            }

        };
        return FileDownloadExecutor.execute(fromUrl, toFileName, proxyInfo, reader);
    }

    /**
     * A proxy is used only when proxyInfo is non-null and not empty; otherwise Proxy.NO_PROXY
     * makes the connection ignore any JVM-wide proxy selector. openConnection itself does not
     * contact the server.
     */
    protected HttpURLConnection createHttpConnection(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
        HttpURLConnection connection;
        if (proxyInfo != null && !proxyInfo.isEmpty()) {
            connection = createHttpConnectionViaProxy(targetUrl, proxyInfo);
            LOG.info("http connection for url:'{}' via proxy:'{}'", connection.getURL(), proxyInfo);
        } else {
            connection = (HttpURLConnection) targetUrl.openConnection(Proxy.NO_PROXY);
        }
        SSLCertificateHandler.configureConnection(connection);
        return connection;
    }

    protected HttpURLConnection createHttpConnectionViaProxy(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
        // The Proxy is built before the check, but an authorized proxy is still refused with a
        // RuntimeException naming SLApacheHttpClient.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort()));
        if (proxyInfo.isAuthorized()) {
            throw new RuntimeException(String.format("Authorized proxy is not supported by class '%s', class '%s' should be used instead", getClass().getName(), SLApacheHttpClient.class.getName()));
        }
        HttpURLConnection connection = (HttpURLConnection) targetUrl.openConnection(proxy);
        return connection;
    }

    /**
     * Must run before the connection is connected: setRequestMethod throws ProtocolException once
     * connected, or for a method name it does not accept.
     */
    private void setupConnectionObject(SLHttpCustomRequest request, HttpRequestMethod requestMethod, HttpURLConnection connection)
            throws ProtocolException {
        connection.setRequestMethod(requestMethod.toString());
        if (requestMethod == HttpRequestMethod.POST) {
            // Output is enabled only for POST, and this flag also decides the gzip header below.
            connection.setDoOutput(true);
        } else if (requestMethod == HttpRequestMethod.HEAD) {
            // Only HEAD turns off redirects, and only for this connection.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
        }

        // Timeouts are read from SLHttpConfiguration on every request, so a changed value applies
        // from the next call.
        connection.setConnectTimeout(SLHttpConfiguration.getConnectionTimeoutMsec());
        connection.setReadTimeout(SLHttpConfiguration.getReadTimeoutMsec());

        // A null header map is skipped. setRequestProperty replaces existing values, so the
        // Content-Encoding and Authorization set afterwards override entries with the same name
        // from the map.
        if (request.getHttpHeaders() != null) {
            for (Map.Entry<String, String> httpHeader : request.getHttpHeaders().entrySet()) {
                connection.setRequestProperty(httpHeader.getKey(), httpHeader.getValue());
            }
        }
        if (request.isCompressRequestBody() && connection.getDoOutput()) {
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        // When there is no token, no Authorization header is sent.
        if (request.getToken() != null) {
            connection.setRequestProperty("Authorization", "Bearer " + request.getToken());
        }
    }

    @Override
    public String toString() {
        return String.format("(charset=%s)", charset);
    }
}
