/*
 * Runtime exceptions raised for failed HTTP calls, each optionally carrying the SLHttpResult that
 * produced it. The constructors that take a result copy the exception message into the result's
 * status message only when the result has none. Callers that read the result later therefore still
 * see a reason.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.onpremise.agents.infra.http.api.HttpClientLogFormatter;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

import lombok.Getter;
import lombok.Setter;

public class HttpExceptions {

    @Getter
    @Setter
    public static class SLHttpException extends RuntimeException {

        private SLHttpResult<?> result;

        public SLHttpException(SLHttpResult<?> result) {
            // For a 500 response the message reads "Server response error: status code=500 and
            // body=" followed by the body as formatted by HttpClientLogFormatter.
            this(String.format("Server response error: status code=%s and body=%s",
                               result.getStatusCode(),
                               HttpClientLogFormatter.bodyToLogString(result.getBody())),
                 result);

        }

        /**
         * The result must be non-null, since getStatusMessage is called on it. An existing status
         * message is kept, not overwritten.
         */
        public SLHttpException(String message, SLHttpResult<?> result) {
            this(message);
            this.result = result;
            if (result.getStatusMessage() == null) {
                result.setStatusMessage(message);
            }
        }

        public SLHttpException(String message, SLHttpResult<?> result, Throwable cause) {
            this(message, cause);
            this.result = result;
            if (result.getStatusMessage() == null) {
                result.setStatusMessage(message);
            }
        }

        public SLHttpException(String message) {
            super(message);
        }

        public SLHttpException(String message, Throwable reason) {
            super(message, reason);
        }
    }

    public static class SLHttp404NotFoundException extends SLHttpException {

        /**
         * Goes through the result-taking constructor, so an empty status message is filled with
         * the fixed 404 text.
         */
        public SLHttp404NotFoundException(SLHttpResult<?> result) {
            super("Returned status code 404 (url not found)", result);
        }
    }
}
