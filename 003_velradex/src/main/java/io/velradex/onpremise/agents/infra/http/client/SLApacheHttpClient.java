/*
 * Sends agent HTTP requests through a shaded Apache HttpClient 5 classic client. Each verb method
 * builds the Apache request, fills its body from a ready HttpEntity or from JSON, and passes it to
 * sendHttpRequest. That method checks the send block, lets HttpRequestConfigurator set up the
 * request, executes it and maps the response into an SLHttpResult. One client, one configurator
 * and one security-provider organizer serve all requests of an instance, and file downloads reuse
 * the same three. A Bouncy Castle provider error or an SSL broken pipe triggers one resend per
 * thread, after reordering providers or rebuilding the client; other failures are thrown as
 * SLHttpException.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.ClientProtocolException;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpDelete;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpGet;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPost;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPut;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.HttpClients;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.StringEntity;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor;
import io.velradex.onpremise.agents.infra.http.utils.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Apache http client based implementation of SLHttpClient.
 */
public class SLApacheHttpClient extends SLHttpClient {

    private static Logger LOG = LogFactory.getLogger(SLApacheHttpClient.class);

    // Set on a thread while it sends a request once more, so that retry is not retried again.
    private static final ThreadLocal<Boolean> RETRYING = new ThreadLocal<>();

    /**
     * closeClient leaves this null, and initInternalHttpClient builds a new client only while it
     * is null.
     */
    @Getter @Setter
    private CloseableHttpClient httpClient;

    /**
     * Reorders JVM security providers before a retry; each sendHttpRequest call that gets past the
     * block check restores the original order in its finally block.
     */
    private SecurityProvidersOrganizer securityProvidersOrganizer;

    /**
     * Built from the token, the compression flag and the proxy info; it supplies the client
     * builder settings, the per-request configuration and the content types.
     */
    private HttpRequestConfigurator requestConfigurator;

    public SLApacheHttpClient(String token, ProxyInfo proxyInfo) {
        this(token, proxyInfo, Clock.systemDefaultZone());
    }

    public SLApacheHttpClient(String token, ProxyInfo proxyInfo, Clock clock) {
        super(token, proxyInfo, clock);
        securityProvidersOrganizer = new SecurityProvidersOrganizer();
        // The configurator has to exist before initInternalHttpClient runs, because that method
        // asks it to set up the client builder.
        requestConfigurator = new HttpRequestConfigurator(token, isCompressRequests(), proxyInfo);
        initInternalHttpClient();
    }

    /**
     * Left empty; connections are made inside httpClient.execute in sendHttpRequest.
     */
    @Override
    public void initConnection(SLHttpRequest.RequestContentType contentType) {
    }

    @Override
    public <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request) {
        HttpPost httpPost = new HttpPost(request.getUrl());
        String body = fillHttpRequestBody(request, httpPost);

        return sendHttpRequest(request, httpPost, body);
    }

    @Override
    public <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request) {
        HttpPut httpPut = new HttpPut(request.getUrl());
        String body = fillHttpRequestBody(request, httpPut);

        return sendHttpRequest(request, httpPut, body);
    }

    /**
     * Returns the text that logRequestStart prints as the body. An HttpEntity is sent as it is and
     * is logged only by its class name. Any other data is serialized by JsonObjectMapper and sent
     * as a StringEntity with the content type the configurator picks for the request.
     */
    private <T> String fillHttpRequestBody(SLHttpRequest<T> request, HttpUriRequestBase httpRequest) {
        Object requestData = request.getRequestData();
        String body;

        if (requestData instanceof HttpEntity) {
            HttpEntity httpEntity = (HttpEntity) requestData;
            httpRequest.setEntity(httpEntity);
            body = requestData.getClass().getName();
        } else {
            body = JsonObjectMapper.toJson(requestData);
            StringEntity stringEntity = new StringEntity(body, requestConfigurator.resolveContentType(request));
            httpRequest.setEntity(stringEntity);
        }
        return body;
    }

    @Override
    public <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request) {
        HttpGet httpGet = new HttpGet(request.getUrl());
        return sendHttpRequest(request, httpGet, null);
    }

    @Override
    public <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request) {
        // Without request data the DELETE goes out with no entity and no logged body; otherwise it
        // is filled like POST and PUT.
        if (request.getRequestData() == null) {
            HttpDelete httpDelete = new HttpDelete(request.getUrl());
            return sendHttpRequest(request, httpDelete, null);
        }
        HttpDelete httpDelete = new HttpDelete(request.getUrl());
        String body = fillHttpRequestBody(request, httpDelete);

        return sendHttpRequest(request, httpDelete, body);
    }


    @Override
    public SLHttpResult.SLHttpResultVoid downloadFileRequest(String serviceTag, String fromUrl, String toFileName) {
        // The reader gets the current client, configurator and provider organizer, so a download
        // shares them with ordinary requests; the third argument to execute is passed as null.
        FileDownloadExecutor.FileReader reader = new FileDownloadReader(this.httpClient, this.requestConfigurator, this.securityProvidersOrganizer);
        return FileDownloadExecutor.execute(fromUrl, toFileName, null, reader);
    }

    @Override
    public boolean isFatalError(Throwable e) {
        // Adds protocol-level errors to whatever the base class already treats as fatal.
        return super.isFatalError(e) || e instanceof ClientProtocolException;
    }

    protected <T> SLHttpResult<T> sendHttpRequest(
            SLHttpRequest<T> slRequest,
            HttpUriRequestBase httpRequest,
            String nullableBody
    ) {
        // Requests sent through this overload always go out as AUTHORIZED.
        return sendHttpRequest(slRequest, httpRequest, AuthorizationMode.AUTHORIZED, nullableBody);
    }

    protected <T> SLHttpResult<T> sendHttpRequest(
            SLHttpRequest<T> slRequest,
            HttpUriRequestBase httpRequest,
            AuthorizationMode authorized,
            String nullableBody
    ) {
        // A blocked send returns before the try, so neither logRequestEnd nor the provider restore
        // runs for it.
        if (shouldStillBlockSending()) {
            LOG.warn("Sending request is disabled [To {}] url:'{}'",
                    slRequest.getServiceTag(),
                    slRequest.getUrl());
            return new SLHttpResult.SendingDisabledSLHttpResult<>();
        }

        logRequestStart(slRequest.getServiceTag(), httpRequest.getMethod(), slRequest.getUrl(), nullableBody);

        SLHttpResult<T> slResult = new SLHttpResult<>();
        CloseableHttpResponse response = null;
        try {
            // Configuration happens inside the try, so its failures go through the same error
            // handling as execute.
            this.requestConfigurator.configureRequest(httpRequest, authorized, slRequest);
            response = this.httpClient.execute(httpRequest);
            // Any exception thrown while the result is filled falls through to the catch blocks
            // below, and slResult may already hold the status code.
            fillResult(slRequest, httpRequest.getMethod(), response, slResult, slRequest.getResponseClass());
            return slResult;

        } catch (ClientProtocolException protocolException) {
            // The helper returns the exception instead of throwing it, so the throw here is what
            // ends the call.
            throw handleClientProtocolException(httpRequest, slResult, protocolException);

        } catch (HttpExceptions.SLHttp404NotFoundException e) {
            // The status is set before rethrowing, so logRequestEnd in finally sees 404 together
            // with the request's ignore-404 flag.
            slResult.setStatusCode(404);
            throw e;

        } catch (Throwable e) {
            // Both retries below go through the two-argument overload, so they always run as
            // AUTHORIZED even if this call used another mode. Each is sent once; a failure of the
            // retry itself is handled as an error.
            if (ExceptionMatchers.isBouncyCastleProviderException(e) && RETRYING.get() == null) {
                // Move the SunEC provider on top and send the request once more
                securityProvidersOrganizer.moveSunECProviderOnTop();
                return sendOnceMore(slRequest, httpRequest, nullableBody);
            }

            if(ExceptionMatchers.isSslBrokenPipeException(e) && RETRYING.get() == null){
                // Re-create the internal client and send the request once more
                restartInternalClient();
                return sendOnceMore(slRequest, httpRequest, nullableBody);
            }
            // Always throws; the return only satisfies the method's result type.
            return handleErrorResponse(httpRequest, slResult, e);

        } finally {
            // Runs for every outcome after the block check. On a retry, the nested call has
            // already run its own finally with its own result.
            logRequestEnd(slRequest.getServiceTag(), httpRequest.getMethod(), slRequest.getUrl(), slResult, slRequest.isIgnoreError404());
            closeResponse(response);
            // Undoes any moveSunECProviderOnTop done for a retry; after a retry it runs twice,
            // once in the nested call and once here.
            securityProvidersOrganizer.restoreOriginalOrder();
        }
    }

    /**
     * Marks the thread as retrying, so a second provider or broken-pipe failure in the nested call
     * goes to handleErrorResponse instead of recursing. Removing the mark in finally lets the next
     * request on the same thread retry again.
     */
    private <T> SLHttpResult<T> sendOnceMore(SLHttpRequest<T> slRequest, HttpUriRequestBase httpRequest, String nullableBody) {
        RETRYING.set(Boolean.TRUE);
        try {
            return sendHttpRequest(slRequest, httpRequest, nullableBody);
        } finally {
            RETRYING.remove();
        }
    }

    /**
     * Also logs the cause's message as UTF-8 byte values, which exposes characters that do not
     * print. The returned exception names the method and the path and carries the partly filled
     * result.
     */
    private HttpExceptions.SLHttpException handleClientProtocolException(HttpUriRequestBase httpRequest, SLHttpResult slResult, ClientProtocolException protocolException) {
        Throwable cause = protocolException.getCause();
        String originalMessage = cause != null ? cause.getMessage() : null;
        if (originalMessage != null) {
            LOG.error("Exception message is: " + originalMessage);
            LOG.error("Exception message in bytes is: " + Arrays.toString(originalMessage.getBytes(StandardCharsets.UTF_8)));

        }
        return new HttpExceptions.SLHttpException("Exception during call " + httpRequest.getMethod() + " " + httpRequest.getPath(), slResult, protocolException);
    }


    /**
     * The status is stored first, so it is present even if reading or mapping the body fails
     * later.
     */
    protected <T> SLHttpResult<T> fillResult(SLHttpRequest<T> request,
                                             String method,
                                             CloseableHttpResponse response,
                                             SLHttpResult<T> slResult,
                                             Class<T> responseClass) throws IOException, UnsupportedOperationException {
        slResult.setStatusCode(response.getCode());

        HttpEntity responseHttpEntity = response.getEntity();
        if (responseHttpEntity != null) {
            InputStream contentStream = null;
            try{
                contentStream = responseHttpEntity.getContent();
            }
            catch(java.lang.UnsupportedOperationException ue){
                LOG.error("Exception in reading response content", ue);
            }
            HttpRequestResponseMapper.setResponseBody(slResult, contentStream);
        }

        // Converts the body to responseClass through the base class; this also runs when the
        // response had no entity.
        handleResponse(slResult, responseClass);


        return slResult;
    }


    protected void initInternalHttpClient() {
        // Returns early when a client exists, so restartInternalClient relies on closeClient
        // clearing the field first.
        if (httpClient != null) {return;}

        // useSystemProperties lets the standard JVM networking properties, such as proxy and SSL
        // settings, apply before the configurator adds its own settings.
        HttpClientBuilder httpClientBuilder = HttpClients.custom().useSystemProperties();
        httpClientBuilder = this.requestConfigurator.initRequestConfiguration(httpClientBuilder);
        this.httpClient = httpClientBuilder.build();

    }

    protected void restartInternalClient() {
        this.closeClient();
        this.initInternalHttpClient();
    }

    protected void closeResponse(CloseableHttpResponse response) {
        try {
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // silently ignore
        }
    }

    protected void closeClient() {
        try {
            if (this.httpClient != null) {
                this.httpClient.close();
            }
        } catch (Exception e) {
        } finally {
            // The field is cleared even when close fails, so the next initInternalHttpClient
            // builds a fresh client.
            this.httpClient = null;
        }
    }

    /**
     * Example message: "Failed to send 'GET' request to '/api/items'. Error:
     * java.net.SocketTimeoutException: Read timed out".
     */
    protected <T> SLHttpResult<T> handleErrorResponse(HttpUriRequestBase httpRequest, SLHttpResult<T> slResult, Throwable e) {
        String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", httpRequest.getMethod(),
                httpRequest.getRequestUri(),
                e.toString());

        // SLHttpException is not logged here to avoid duplicate logging
        if (!(e instanceof HttpExceptions.SLHttpException)) {
            LOG.error(msg, e);
        }

        // Always throws, wrapping the original error with the partly filled result; the generic
        // return type lets callers write return.
        throw new HttpExceptions.SLHttpException(msg, slResult, e);
    }

    @Override
    public String toString() {
        // Example: "SLApacheHttpClient [" followed by the base class text and "]".
        return String.format("%s [%s]", this.getClass().getSimpleName(), super.toString());
    }

}
