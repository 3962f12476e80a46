package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

/**
 * Agent versions on the server: GET /v2/agents/versions/recommended?componentName=&currentVersion=
 * names the version a component should run, and GET
 * /v2/agents/versions/download?componentName=&version= serves its jar.
 */
public class VersionServiceProxy extends SLServiceProxy {

    public VersionServiceProxy(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    public GetVersionResponse getRecommendedVersion(String componentName) {
        // With no current version, the currentVersion parameter is left out of the query.
        return getRecommendedVersion(componentName, null);
    }

    /**
     * @return the server's answer, or null when it answered with an error status
     * @throws io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException when
     *         the server could not be reached
     */
    public GetVersionResponse getRecommendedVersion(String componentName, String currentVersion) {
        UrlBuilder url = new UrlBuilder().withHost(getServer())
                .withPath("v2", "agents", "versions", "recommended")
                .withQueryParam("componentName", componentName);
        // The parameter is left out rather than sent empty.
        if (currentVersion != null) {
            url.withQueryParam("currentVersion", currentVersion);
        }
        // Unlike the other proxies, nothing is caught here: a send failure reaches the caller as
        // an exception.
        SLHttpResult<GetVersionResponse> result = getHttpClient().sendRequestRetry(
                new SLHttpRequest<>(getTag(), url.build(), GetVersionResponse.class),
                new SLHttpClient.RequestRetryIgnore404<GetVersionResponse>() {
                    @Override
                    public SLHttpResult<GetVersionResponse> execute(SLHttpRequest<GetVersionResponse> request) {
                        return getHttpClient().sendGetRequest(request);
                    }
                });
        // Any non-OK status, including 404, gives null. An OK answer without a body also gives
        // null.
        return result.isStatusCodeOk() ? result.getResponseObject() : null;
    }

    /**
     * Downloads the jar of a component version to the given file.
     *
     * @return true when the file was written
     */
    public boolean downloadVersion(String componentName, String version, String toFileName) {
        String url = new UrlBuilder().withHost(getServer())
                .withPath("v2", "agents", "versions", "download")
                .withQueryParam("componentName", componentName)
                .withQueryParam("version", version)
                .build();
        // A null result counts as a failed download, the same as an error status.
        SLHttpResult.SLHttpResultVoid result = getHttpClient().downloadFileRequest(getTag(), url, toFileName);
        return result != null && result.isStatusCodeOk();
    }

    @Override
    public String getTag() {
        return "VER";
    }
}
