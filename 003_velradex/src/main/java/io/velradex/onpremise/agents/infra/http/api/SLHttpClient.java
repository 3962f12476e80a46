package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;

import java.net.HttpURLConnection;
import java.time.Clock;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * A client for sending HTTP requests. Subclasses implement initializing connections and sending the requests,
 * this class adds retries, response handling and logging.
 */

public abstract class SLHttpClient {

    private static Logger LOG = LogFactory.getLogger(SLHttpClient.class);

    @Getter
    @Setter
    private String token;

    @Getter
    @Setter
    private ProxyInfo proxyInfo;

    @Getter
    @Setter
    private boolean compressRequests;

    // Set by disableSending(); cleared again once the configured block period has passed.
    private boolean sendingDisabled;
    private final Clock clock;
    
    /**
     * last time when {@link #sendingDisabled} was set to true. Being used to determine when we should try to
     * set {@link #sendingDisabled} back to false
     */
    private long lastSendingDisableTimestamp;
    private final int enableSendingBackAfterSeconds;

    /**
     * Uses the system default clock; the three-argument constructor lets a fixed clock drive the
     * block-period check.
     */
    public SLHttpClient(String token, ProxyInfo proxyInfo) {
        this(token, proxyInfo, Clock.systemDefaultZone());
    }

    public SLHttpClient(String token, ProxyInfo proxyInfo, Clock clock) {
        this.token = token;
        // No proxy is kept as an empty ProxyInfo, so the clients never pass a null one on.
        this.proxyInfo = proxyInfo != null ? proxyInfo : new ProxyInfo(null);
        this.clock = clock;
        // Read once at construction, so changing the block-period property later does not affect
        // an existing client.
        this.enableSendingBackAfterSeconds = SLHttpConfiguration.getSecondsUntilSendingDisabled();

        LOG.info("Created SLHttpClient");
    }

    public <T> SLHttpResult<T>  sendRequestRetry(SLHttpRequest<T> request, RequestRetry<T> retry) {
        return new RetriesExecutor(this).sendRequestWithRetries(request, retry);
    }

    public <T> SLHttpResult<T> sendPostRetry(SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return sendPostRequest(request);
            }
        });
    }

    public <T> SLHttpResult<T> sendGetRetry(SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return sendGetRequest(request);
            }
        });
    }

    public <T> SLHttpResult<T> sendDeleteRetry(SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return sendDeleteRequest(request);
            }
        });
    }

    public abstract void initConnection(SLHttpRequest.RequestContentType contentType);

    public abstract <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request);

    public abstract <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request);

    public abstract <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request);

    public abstract <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request);

    public abstract SLHttpResult.SLHttpResultVoid downloadFileRequest(String serviceTag, String url, String fileName);

    public <T> void handleResponse(SLHttpResult<T> httpResult, Class<T> responseClass) {
        String body = httpResult.getBody();

        // A 2xx result with no usable body leaves the response object unset, so callers must allow
        // for null.
        if (httpResult.isStatusCodeOk()) {
            // An empty string, "{}" or a Void response class all skip JSON parsing.
            if ((body != null) && !responseClass.equals(Void.class)
                    && !(body.equals("")) && !(body.equals("{}"))) {
                T responseObject = JsonObjectMapper.toObject(body, responseClass);
                httpResult.setResponseObject(responseObject);
            }
        } else {
            // The server's error body replaces the status message so it travels with the thrown
            // exception.
            if (StringUtils.isNotEmpty(body)) {
                httpResult.setStatusMessage(body);
            }

            // A 404 gets its own exception type so callers can catch it apart from other failures.
            if (httpResult.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new HttpExceptions.SLHttp404NotFoundException(httpResult);
            } else {
                throw new HttpExceptions.SLHttpException(httpResult);
            }
        }

    }
    
    /**
     * Disables sending.
     * After {@link #enableSendingBackAfterSeconds} seconds, which is a configuration param, the client will try sending again
     */
    public void disableSending() {
    	sendingDisabled = true;
    	// Stored in whole epoch seconds, so the block period has one-second resolution.
    	lastSendingDisableTimestamp = clock.instant().getEpochSecond();
    }

	/**
	 * Clears the disabled flag as a side effect once the block period has passed, so callers
	 * should call it once per decision.
	 */
	protected boolean shouldStillBlockSending() {

		if (sendingDisabled) {
			// try to set sendingDisabled back to false and continue sending normally if 
			// the configured block period passed since we've set sendingDisabled to true
			long currentTime = clock.instant().getEpochSecond();
			// Strict comparison: with a 3600 second period disabled at second 1000, sending
			// resumes only from second 4601 on. Nothing is re-enabled until this method is called.
			if (lastSendingDisableTimestamp + enableSendingBackAfterSeconds < currentTime) {
				sendingDisabled = false;
			}
		}
		
		return sendingDisabled;
	}

    /**
     * Only VirtualMachineError (such as OutOfMemoryError) stops the retries; every other Throwable
     * counts as retryable.
     */
    public boolean isFatalError(Throwable e) {
        if ( e instanceof VirtualMachineError ) {
            return true;
        }
        return false;
    }

    protected void logRequestStart(String serviceTag, String method, String url, String nullableBody) {
        // The token is passed to the formatter here; the full body is written separately only when
        // it is non-empty.
        LOG.info(HttpClientLogFormatter.logRequestStartMsg(serviceTag, method, url, token, nullableBody));
        if (StringUtils.isNotEmpty(nullableBody)) {
            HttpRequestLogger.logHttpRequest(method, url, nullableBody);
        }
    }

    protected <T> void logRequestEnd(String serviceTag, String method, String url, SLHttpResult<T> slResult, boolean ignoreError) {
        // With ignoreError set, a failed status is logged at info level rather than error.
        if (!slResult.isStatusCodeOk() && !ignoreError) {
            LOG.error(HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult));
        } else {
            LOG.info(HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult));
        }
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
            // The connection is initialised once, before the first attempt, and not again between
            // retries.
            httpClient.initConnection(request.getContentType());

            int currentAttempt = 1;
            // Read on every call, so property changes apply to the next request. Any value below 1
            // still allows one attempt, because the limit is checked only after an attempt fails.
            int maxAttempts = SLHttpConfiguration.getMaxAttempts();
            int delay = SLHttpConfiguration.getAttemptInterval();
            Throwable lastError = null;

            while (true) {
                try {
                    if (currentAttempt > 1) {
                        // There is no sleep before the first attempt. With the defaults of 5
                        // attempts and 5000 ms, a request that always fails waits 4 × 5 s = 20 s
                        // in total, plus the time each attempt takes.
                        ThreadUtils.sleepMillis(delay);
                    }

                    LOG.debug("[To {}] - attempt '#{}' out of '{}, url:'{}'",
                            request.getServiceTag(),
                            currentAttempt,
                            maxAttempts,
                            request.getUrl());

                    return retry.execute(request);
                } catch (Throwable e) {
                    if (httpClient.isFatalError(e)) {
                        // Always throws, so a fatal error never reaches the retry bookkeeping
                        // below.
                        rethrowOnFatalError(request, e);
                    }
                    if (e instanceof HttpExceptions.SLHttpException) {
                        // A non-recoverable status is returned as a result, not thrown, so the
                        // caller receives the failed SLHttpResult.
                        SLHttpResult<T> result = createResultIfNotRecoverableError((HttpExceptions.SLHttpException) e, retry);
                        if (result != null) {
                            return result;
                        }
                    }

                    // Error is recoverable. Keep sending
                    lastError = e;
                }

                currentAttempt++;
                if (currentAttempt > maxAttempts) {
                    // An SLHttpException from the last attempt is rethrown unchanged; any other
                    // error is wrapped together with the attempt count.
                    if (lastError instanceof HttpExceptions.SLHttpException) {
                        throw (HttpExceptions.SLHttpException) lastError;
                    } else {
                        throw new HttpExceptions.SLHttpException(String.format("All %s attempts to send the request to the server have failed. Last error: %s", maxAttempts, lastError.toString()), lastError);
                    }
                }
            }
        }

        private void rethrowOnFatalError(SLHttpRequest<?> request, Throwable e) {
            String msg = String.format("Failed to send '%s' request to '%s' due to %s",
                    request.getServiceTag(),
                    request.getUrl(),
                    e.toString());
            LOG.error(msg, e);
            throw new HttpExceptions.SLHttpException(msg, e);
        }

        /**
         * In case we have a statusCode specified as unrecoverable, we will return its {@link SLHttpResult}
         * @param retry, we receive the isRecoverableError method from this instance
         * @param <T> the request return type for the last sent request
         * @return
         * <ul>
         *     <li>non null this last request returns a statusCode which is specified as unrecoverable in the
         *     passed {@link RequestRetry} instance.</li>
         *     <li>null this last request returns a statusCode which is specified as recoverable in the
         *     passed {@link SLHttpClient.RequestRetry} instance. this means we should continue sending</li>
         * </ul>
         */
        private <T> SLHttpResult<T> createResultIfNotRecoverableError(HttpExceptions.SLHttpException e, SLHttpClient.RequestRetry<T> retry) {
            SLHttpResult<?> result = e.getResult();
            // Decides retry or return by status code alone, using the given RequestRetry's policy.
            if (!retry.isRecoverableError(result.getStatusCode())) {
                // Unchecked cast. The result came from this request's own attempt, so it carries
                // the same T.
                return (SLHttpResult<T>) result;
            }
            return null;
        }
    }

    public static abstract class RequestRetry<T> {
        public abstract SLHttpResult<T> execute(SLHttpRequest<T> request);

        // Retry on every status code except the ones listed below.
        // In case you don't want to retry on other status codes, override this method in the
        // class extending this {@link RequestRetry}
        public boolean isRecoverableError(int httpCode) {
            // 401 and 405 are returned at once; every other code, including other 4xx, is retried.
            switch (httpCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_BAD_METHOD:
                    return false; //no need for retries when authentication fails or not valid request method
            }
            return true;
        }
    }

    public abstract static class RequestRetryIgnore404<T> extends RequestRetry<T> {

        //no need for retries when resource/endpoint was not found
        @Override
        public boolean isRecoverableError(int httpCode) {
            // Same as the base policy, but 404 is also final, so a missing resource is returned
            // without being retried.
            switch (httpCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_BAD_METHOD:
                    return false;
            }
            return true;
        }
    }

}
