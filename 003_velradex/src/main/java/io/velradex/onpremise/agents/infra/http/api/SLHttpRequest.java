package io.velradex.onpremise.agents.infra.http.api;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Equality covers every field, including the payload and the virtual agent id.
 */
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class SLHttpRequest<T> {

    @Setter
    private String serviceTag;

    @Setter
    private String url;

    @Setter
    private Object requestData;

    @Setter
    private Class<T> responseClass;

    @Setter
    private boolean ignoreError404;

    /**
     * JSON is the default for every constructor except the one that takes an explicit content
     * type.
     */
    @Setter
    private RequestContentType contentType = RequestContentType.APPLICATION_JSON;

    @Setter
    private String virtualAgentId;

    /**
     * Leaves the service tag and response class null, so handleResponse would fail on a 2xx body
     * until a response class is set.
     */
    public SLHttpRequest(String url) {
        this.url = url;
    }

    /**
     * Creates a request without a payload.
     *
     * @param serviceTag identifier for the service we are sending to
     * @param url url to hit
     * @param responseClass class of the expected response
     * @param ignoreError404 whether a 404 response should be ignored
     */
    public SLHttpRequest(String serviceTag, String url, Class<T> responseClass, boolean ignoreError404) {
        // Delegates to the three-argument constructor so the shared fields are set in one place.
        this(serviceTag, url, responseClass);
        this.ignoreError404 = ignoreError404;
    }

    /**
     * Creates a request with a payload.
     * @param serviceTag identifier for the service we are sending to
     * @param url url to hit
     * @param requestData payload to attach to request
     * @param responseClass class of the expected response
     */
    public SLHttpRequest(String serviceTag, String url, Object requestData, Class<T> responseClass) {
        this(serviceTag, url, responseClass);
        this.requestData = requestData;
    }

    /**
     * Creates a request with a payload
     * @param serviceTag identifier for the service we are sending to
     * @param url url to hit
     * @param requestData payload to attach to request
     * @param responseClass class of the expected response
     * @param contentType choose the content type of the request, one of {@link RequestContentType}
     */
    public SLHttpRequest(String serviceTag, String url, Object requestData, Class<T> responseClass, RequestContentType contentType) {
        // A null contentType passed here overrides the JSON default.
        this(serviceTag, url, responseClass);
        this.requestData = requestData;
        this.contentType = contentType;
    }

    /**
     * Creates a request without a payload.
     *
     * @param serviceTag identifier for the service we are sending to
     * @param url url to hit
     * @param responseClass class of the expected response
     */
    public SLHttpRequest(String serviceTag, String url, Class<T> responseClass) {
        this.serviceTag = serviceTag;
        this.url = url;
        this.responseClass = responseClass;
    }

    @Override
    public String toString() {
        return String.format("SLHttpRequest {serviceTag=%s, url=%s, requestData=%s, responseClass=%s, ignoreError404=%s}",
                serviceTag, url, requestData, responseClass, ignoreError404);
    }

    public enum RequestContentType {
        APPLICATION_JSON,
        APPLICATION_OCTET_STREAM,
        MULTIPART_FORM_DATA,
    }
}
