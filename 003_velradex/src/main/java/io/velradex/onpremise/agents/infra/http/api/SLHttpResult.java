/*
 * Holds the outcome of one HTTP call: status code, status message, raw body and an optional parsed
 * object of type T, with Lombok supplying accessors and a no-arg constructor. The nested
 * subclasses fix the payload to Void, and one of them always reports failure and a disabled
 * client.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SLHttpResult<T> {

    public SLHttpResult(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    /**
     * -1 marks a result whose status was never set, so isStatusCodeOk stays false until a real
     * code is stored.
     */
    private int statusCode = -1;

    private String statusMessage;

    private String body;

    private T responseObject;


    public boolean isStatusCodeOk() {
        // Redirects count as success along with 2xx: 302 gives true, 404 gives false.
        return statusCode >= 200 && statusCode < 400;
    }

    public boolean isClientDisabled() {
        return false;
    }

    @Override
    public String toString() {
        // Only the body's length is printed, or the literal null when there is no body.
        return String.format("SLHttpResult {\n\tstatusCode:%s, \n\tstatusMessage:%s \n\tresponseObject:%s, \n\tbody length:%s\n}",
                statusCode, statusMessage, responseObject,
                body != null ? Integer.valueOf(body.length()) : "null");
    }

    public static class SLHttpResultVoid extends SLHttpResult<Void> {

    }

    /**
     * isStatusCodeOk is false whatever statusCode holds, and isClientDisabled lets callers tell
     * this case apart from a real failure.
     */
    public static class SendingDisabledSLHttpResult<Void> extends SLHttpResult<Void> {
        @Override
        public boolean isStatusCodeOk() {
            return false;
        }

        @Override
        public boolean isClientDisabled() {
            return true;
        }
    }
}
