package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.token.TokenTruncated;

/**
 * Formats the one-line log messages written at the start and the end of each HTTP request. Bodies
 * are cut to sl.maxPrintBodySize characters and the token is truncated or masked.
 */
public final class HttpClientLogFormatter {

    private HttpClientLogFormatter() {
    }

    public static String logRequestStartMsg(String serviceTag, String method, String url, String token, String nullableBody) {
        // The token goes through TokenTruncated first, so the value as given is never put into the
        // message.
        return String.format("[To %s] - %s '%s', token:'%s', body:%s",
                serviceTag, method, url, TokenTruncated.truncateOrMask(token), bodyToLogString(nullableBody));
    }

    public static <T> String logRequestEndMsg(String serviceTag, String method, String url, SLHttpResult<T> result) {
        return String.format("[From %s] - %s '%s', status code:%s, status message:'%s', body:%s",
                serviceTag, method, url, result.getStatusCode(), result.getStatusMessage(), bodyToLogString(result.getBody()));
    }

    /**
     * Null gives "null"; a body longer than the printable size is cut and marked with its full
     * length.
     */
    public static String bodyToLogString(String body) {
        if (body == null) {
            return "null";
        }
        int maxSize = SLHttpConfiguration.getPrintableBodySize();
        // A negative printable size turns cutting off. With size 5, "abcdefgh" is logged as
        // 'abcde...' (8 characters); a body of exactly 5 characters is printed whole.
        if (maxSize >= 0 && body.length() > maxSize) {
            return String.format("'%s...' (%s characters)", body.substring(0, maxSize), body.length());
        }
        return "'" + body + "'";
    }
}
