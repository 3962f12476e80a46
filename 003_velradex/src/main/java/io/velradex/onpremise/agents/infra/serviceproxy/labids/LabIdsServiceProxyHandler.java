/*
 * Asks the server which build session a lab runs, with a retried GET under
 * v3/agents/labs/{labId}/build-session, and returns the data from the answer. An empty lab id, a
 * failed answer and an exception all give null, the last two after an error message.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.labids;

import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler.BuildSessionDataResponse;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * GET /v3/agents/labs/{labId}/build-session, answered with {data: BuildSessionData}.
 */
public class LabIdsServiceProxyHandler extends SLServiceProxy implements LabIdsServiceProxy {

    public LabIdsServiceProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public BuildSessionData getBuildSessionData(String labId) {
        // No request is sent for a null or empty lab id, and no error is printed.
        if (StringUtils.isNullOrEmpty(labId)) {
            return null;
        }
        String url = new UrlBuilder().withHost(getServer()).withPath("v3", "agents", "labs", labId, "build-session").build();
        try {
            // Reuses the build session proxy's response type, since the answer has the same {data:
            // ...} shape.
            SLHttpResult<BuildSessionDataResponse> result = getHttpClient().sendRequestRetry(
                    new SLHttpRequest<>(getTag(), url, BuildSessionDataResponse.class),
                    new SLHttpClient.RequestRetryIgnore404<BuildSessionDataResponse>() {
                        @Override
                        public SLHttpResult<BuildSessionDataResponse> execute(SLHttpRequest<BuildSessionDataResponse> request) {
                            return getHttpClient().sendGetRequest(request);
                        }
                    });
            // All three must hold: an OK status, a body, and data in that body.
            if (result.isStatusCodeOk() && result.getResponseObject() != null && result.getResponseObject().getData() != null) {
                return result.getResponseObject().getData();
            }
            // Reached for any answered request that is not OK or has no data, including a 404.
            logConsoleError(String.format("No build session was found for lab '%s' (status code %s)", labId, result.getStatusCode()));
        } catch (Exception e) {
            logError(String.format("Failed to get the build session of lab '%s'", labId), e);
        }
        return null;
    }

    @Override
    public String getTag() {
        // Tag of every request this proxy builds.
        return "LAB";
    }
}
