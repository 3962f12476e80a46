/*
 * Implements SLHttpClient on top of CustomHttpConnection for POST, GET and file downloads, while
 * PUT and DELETE throw UnsupportedOperationException. Each request is logged, gets the shared
 * default headers, and is wrapped in an SLHttpCustomRequest with the token, body and compression
 * flag. It is then sent, logged again and passed to handleResponse.
 */
package io.velradex.onpremise.agents.infra.http.custom;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest.RequestContentType;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;
import io.velradex.onpremise.agents.infra.http.utils.SSLCertificateHandler;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

public class SLCustomHttpClient extends SLHttpClient {
    private static Logger LOG = LogFactory.getLogger(SLCustomHttpClient.class);

    /**
     * The setter lets a different CustomHttpConnection, such as a mock, replace the one built in
     * the constructor.
     */
    @Setter
    private CustomHttpConnection httpConnection;

    /**
     * Filled once by initConnection; the same map is passed with every request.
     */
    private Map<String, String> defaultHeaders;

    public SLCustomHttpClient(String token, ProxyInfo proxyInfo) {
        super(token, proxyInfo);
        defaultHeaders = new HashMap<>();
        // Prepares the SSL context before any connection can be created by this client.
        SSLCertificateHandler.createCustomSSLContext();
        httpConnection = new CustomHttpConnection();
        LOG.debug("Created {}", this);
    }

    @Override
    public void initConnection(RequestContentType contentType) {
        // Only an empty map is filled, so the first request's content type stays for the client's
        // life. After an APPLICATION_OCTET_STREAM request, for example, later JSON requests still
        // send application/octet-stream.
        if (defaultHeaders.size() == 0) {
            defaultHeaders.put("Content-Type", resolveContentType(contentType));
            defaultHeaders.put("Accept-Charset", "utf-8");
        }
    }

    private String resolveContentType(RequestContentType contentType) {
        // Every type other than APPLICATION_OCTET_STREAM maps to JSON; a null contentType makes
        // the switch throw NullPointerException.
        switch (contentType) {
            case APPLICATION_OCTET_STREAM:
                return "application/octet-stream";
            default:
                return "application/json;charset=utf-8";
        }
    }

    @Override
    public <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request) {
        // The request data is serialized as JSON whatever content type the request carries.
        String body = JsonObjectMapper.toJson(request.getRequestData());
        return sendHttpRequest(request, body, HttpRequestMethod.POST);
    }

    @Override
    public <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request) {
        return sendHttpRequest(request, null, HttpRequestMethod.GET);
    }

    @Override
    public <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request) {
        return unsupportedMethod("put");
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request) {
        return unsupportedMethod("delete");
    }

    /**
     * Never returns; the generic return type lets callers use it in a return statement.
     */
    private <T> SLHttpResult<T> unsupportedMethod(String method) {
        throw new UnsupportedOperationException(String.format("http %s request is not supported", method));
    }

    @Override
    public SLHttpResultVoid downloadFileRequest(String serviceTag, String fromUrl, String toFileName) {
        // Downloads skip handleResponse and are logged with 404 not ignored.
        logRequestStart(serviceTag, HttpRequestMethod.GET.name(), fromUrl, null);
        SLHttpResultVoid slResult = httpConnection.downloadFile(fromUrl, toFileName, getProxyInfo());
        logRequestEnd(serviceTag, HttpRequestMethod.GET.name(), fromUrl, slResult, false);
        return slResult;
    }

    /**
     * If sendRequest throws, neither logRequestEnd nor handleResponse runs, and the exception
     * reaches the caller. Each call starts from a new result object.
     */
    protected <T> SLHttpResult<T> sendHttpRequest(SLHttpRequest<T> request, String nullableBody, HttpRequestMethod requestMethod) {
        logRequestStart(request.getServiceTag(), requestMethod.name(), request.getUrl(), nullableBody);
        initConnection(request.getContentType());

        SLHttpCustomRequest customRequest = new SLHttpCustomRequest(request.getUrl(), requestMethod, getToken(), nullableBody, defaultHeaders, isCompressRequests());
        SLHttpResult<T> slResult = new SLHttpResult<>();

        slResult = httpConnection.sendRequest(customRequest, getProxyInfo(), slResult);

        logRequestEnd(request.getServiceTag(), requestMethod.name(), request.getUrl(), slResult, request.isIgnoreError404());

        handleResponse(slResult, request.getResponseClass());
        return slResult;
    }

    @Override
    public String toString() {
        return String.format("SLCustomHttpClient [%s, httpConnection=%s, defaultHeaders=%s]", super.toString(), httpConnection, defaultHeaders);
    }

}
