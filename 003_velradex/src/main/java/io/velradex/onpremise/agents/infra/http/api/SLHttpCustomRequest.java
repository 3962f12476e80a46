package io.velradex.onpremise.agents.infra.http.api;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One request as the custom (HttpURLConnection based) client sends it: the body is already JSON
 * text, and the token, when not null, becomes a Bearer Authorization header.
 */
@Getter
@AllArgsConstructor
public class SLHttpCustomRequest {

    private final String url;
    private final HttpRequestMethod requestMethod;
    private final String token;
    private final String requestBody;
    private final Map<String, String> httpHeaders;
    private final boolean compressRequestBody;

    /**
     * These three methods are the only ones a request of this type can name.
     */
    public enum HttpRequestMethod {
        GET,
        POST,
        HEAD
    }

    /**
     * Any new sensitive field has to be kept out of this text as well.
     */
    @Override
    public String toString() {
        // The token and the body are left out of the text.
        return String.format("SLHttpCustomRequest {url=%s, method=%s, headers=%s, compress=%s}",
                url, requestMethod, httpHeaders, compressRequestBody);
    }
}
