/*
 * Abstract HTTP client base. Subclasses supply connection setup and one send method per verb, and
 * this class adds retries, response decoding, error-to-exception conversion and logging helpers.
 * On the retry path, sendPostRetry, sendGetRetry or sendDeleteRetry wraps the matching abstract
 * send in a RequestRetry, and sendRequestRetry hands it to a RetriesExecutor. The executor calls
 * initConnection once, then calls execute repeatedly, sleeping between attempts, until one
 * returns, a status is judged non-recoverable, or the attempts run out. The mutable token, proxy
 * and compression fields belong to the instance and are read by the logging helpers and toString.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

public abstract class SLHttpClient {

    private static Logger LOG = LogFactory.getLogger(SLHttpClient.class);

    /**
     * Passed unmasked to the start-of-request log formatter and masked by TokenTruncated in
     * toString.
     */
    @Getter @Setter private String token;
    @Getter @Setter private ProxyInfo proxyInfo;
    @Getter @Setter private boolean compressRequests;


    public SLHttpClient(String token, ProxyInfo proxyInfo) {
        this.token = token;
        this.proxyInfo = proxyInfo;

        LOG.info("Created SLHttpClient");
    }

    /**
     * Called by the retry executor once per retried request, before the first attempt, with that
     * request's content type.
     */
    public abstract void initConnection(SLHttpRequest.RequestContentType multiPartForm);

    public abstract <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request);
    public abstract <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request);
    public abstract <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request);
    public abstract <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request);
    public abstract SLHttpResult.SLHttpResultVoid downloadFileRequest(String serviceTag, String appName, String destination);

    /**
     * Builds a new executor on every call, and it holds only this client, so concurrent retried
     * calls share no loop counters.
     */
    public <T> SLHttpResult<T> sendRequestRetry(SLHttpRequest<T> request, RequestRetry<T> retry) {
        return new RetriesExecutor(this).sendRequestWithRetries(request, retry);
    }

    /**
     * The anonymous RequestRetry keeps the default recoverability rule, so a 401 or 405 failure is
     * handed back as a result instead of being retried.
     */
    public <T> SLHttpResult<T> sendPostRetry(final SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return sendPostRequest(request);
            }
        });
    }

    public <T> SLHttpResult<T> sendGetRetry(final SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return sendGetRequest(request);
            }
        });
    }

    public <T> SLHttpResult<T> sendDeleteRetry(final SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return sendDeleteRequest(request);
            }
        });
    }

    /**
     * Decodes a successful body into the result's response object, or turns a failed result into
     * an exception. For example, status 500 with body "oops" sets the status message to "oops" and
     * throws SLHttpException.
     */
    public <T> void handleResponse(SLHttpResult<T> httpResult, Class<T> responseClass) {
        String body = httpResult.getBody();

        if (httpResult.isStatusCodeOk()) {
            // A null, empty or "{}" body, or a Void target type, leaves the response object unset
            // rather than deserialising.
            if (body != null && !responseClass.equals(Void.class) && !body.equals("") && !body.equals("{}")) {
                httpResult.setResponseObject(JsonObjectMapper.toObject(body, responseClass));
            }
            return;
        }

        // An empty body keeps whatever status message the result already carried.
        if (StringUtils.isNotEmpty(body)) {
            httpResult.setStatusMessage(body);
        }

        // A 404 gets its own exception type so callers can tell "not found" apart from other
        // failures.
        if (httpResult.getStatusCode() == 404)
            throw new HttpExceptions.SLHttp404NotFoundException(httpResult);

        throw new HttpExceptions.SLHttpException(httpResult);
    }

    protected void logRequestStart(String serviceTag, String method, String url, String nullableBody) {
        LOG.info(HttpClientLogFormatter.logRequestStartMsg(serviceTag, method, url, token, nullableBody));
        
        // The body is written by a separate request logger only when present, so body-less calls
        // log a single line.
        if (StringUtils.isNotEmpty(nullableBody))
            HttpRequestLogger.logHttpRequest(method, url, nullableBody);
    }

    protected <T> void logRequestEnd(String serviceTag, String method, String url, SLHttpResult<T> slResult,
                                     boolean ignoreError) {
        // With ignoreError set, failed responses are logged at info level instead of error.
        if (slResult.isStatusCodeOk() || ignoreError)
            LOG.info(HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult));
        else
            LOG.error(HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult));
    }

    /**
     * Public and overridable, so a subclass can widen what stops retries immediately. By default
     * only JVM errors such as OutOfMemoryError qualify.
     */
    public boolean isFatalError(Throwable e) {
        return e instanceof VirtualMachineError;
    }

    @Override
    public String toString() {
        return String.format("token=%s, proxyInfo=%s, compressRequests=%s, httpConfiguration:(%s)",
                TokenTruncated.truncateOrMask(token), proxyInfo, compressRequests, SLHttpConfiguration.asString());
    }

    @AllArgsConstructor
    static class RetriesExecutor {

        private SLHttpClient httpClient;

        <T> SLHttpResult<T> sendRequestWithRetries(SLHttpRequest<T> request, RequestRetry<T> retry) {
            // Connection setup happens once, outside the loop, so retries reuse it.
            httpClient.initConnection(request.getContentType());

            int currentAttempt = 1;
            // Both settings are read at the start of each call, so configuration changes apply to
            // the next request, not one already retrying.
            int maxAttempts = SLHttpConfiguration.getMaxAttempts();
            int delay = SLHttpConfiguration.getAttemptInterval();

            Throwable lastError = null;

            while (true) {
                try {

                    // Only the second and later attempts sleep. With 3 attempts and 1000 ms, the
                    // sleeps come before attempts 2 and 3, and there is none after the final
                    // failure because the throw comes first.
                    if (currentAttempt > 1) {
                        ThreadUtils.sleepMillis(delay);
                    }

                    LOG.debug("[To {}] - attempt '#{}' out of '{}, url:'{}'", request.getServiceTag(), currentAttempt, maxAttempts, request.getUrl());

                    // Whatever execute returns ends the loop, including a result whose status is
                    // not OK.
                    return retry.execute(request);

                } catch (Throwable e) {
                    if (httpClient.isFatalError(e)) {
                        // rethrowOnFatalError always throws, so a fatal error is never retried.
                        rethrowOnFatalError(request, e);
                    }
                    if (e instanceof SLHttpException) {
                        // A non-null result means the status was non-recoverable, so the failed
                        // result is returned to the caller instead of an exception.
                        SLHttpResult <T> result = createResultIfNotRecoverableError((SLHttpException) e, retry);
                        if (result != null) return result;
                    }

                    lastError = e;

                    // The counter moves past maxAttempts only after the last allowed failure. With
                    // maxAttempts 3, failures move it to 2, 3 and then 4, and 4 > 3 throws. A
                    // maxAttempts of 1 or less allows one attempt.
                    if (++currentAttempt > maxAttempts) {
                        // The last SLHttpException is rethrown unchanged so its result stays
                        // available, while any other error is wrapped with the attempt count and
                        // kept as the cause.
                        if (lastError instanceof SLHttpException) {
                            throw (SLHttpException) lastError;
                        }
                        throw new SLHttpException(String.format("All %s attempts to send the request to the server have failed. Last error: %s", maxAttempts, lastError.toString()), lastError);
                    }
                }
            }
        }

        /**
         * Logs and wraps the fatal error, so callers see an SLHttpException whose cause is the JVM
         * error.
         */
        private void rethrowOnFatalError(SLHttpRequest<?> request, Throwable e) {
            String msg = String.format("Failed to send '%s' request to '%s' due to %s", request.getServiceTag(), request.getUrl(),
                    e.toString());

            LOG.error(msg, e);
            throw new SLHttpException(msg, e);
        }

        // Non-recoverable errors end the retries and hand back the failed result
        private <T> SLHttpResult<T> createResultIfNotRecoverableError(SLHttpException e, RequestRetry<T> retry) {
            SLHttpResult<?> result = e.getResult();
            // Returning null tells the loop to keep retrying.
            if (!retry.isRecoverableError(result.getStatusCode())) {
                return (SLHttpResult<T>) result;
            }
            return null;
        }
    }

    /**
     * Subclasses provide execute and may override isRecoverableError to change which statuses stop
     * the retries.
     */
    public static abstract class RequestRetry<T> {
        public abstract SLHttpResult<T> execute(SLHttpRequest<T> request);

        /**
         * Only 401 and 405 stop retrying. Every other code, including 404 and 500, is tried again;
         * for example, 404 gives true and the request is resent.
         */
        public boolean isRecoverableError(int httpCode) {
            switch (httpCode) {
                case 401: return false;
                case 405: return false;
                default: return true;
            }
        }
    }

}
