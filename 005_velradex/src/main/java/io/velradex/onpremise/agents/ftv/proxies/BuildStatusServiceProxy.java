/*
 * Builds a GET url from the server and the sl.buildSessionId property, sends it with the inherited
 * HTTP client, and unwraps the answer's data. Each step runs inside Try, so anything thrown
 * becomes a failed Try instead of reaching the caller.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildStatusData;
import io.velradex.onpremise.agents.ftv.scanner.proxies.model.BuildStatusResponse;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

/**
 * Asks whether the build map of the build session sl.buildSessionId was already submitted.
 */
public class BuildStatusServiceProxy extends FtvServiceProxy {

    public BuildStatusServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        // The class's full name tags each request built here.
        return getClass().getName();
    }

    /**
     * An error answer or an answer without data gives a failed Try.
     */
    public Try<BuildStatusData> getBuildScanStatus() {
        // Each map runs only after the previous step succeeded, so a failure while building the
        // request skips the send and the extraction.
        return Try.of(this::prepareRequest)
                .map(request -> getHttpClient().sendGetRetry(request))
                .map(this::extractResultData);
    }

    SLHttpRequest<BuildStatusResponse> prepareRequest() {
        // With session id "bs1" the path segments are v5, agents, buildmapping, build-sessions,
        // bs1 and submitted.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "buildmapping", "build-sessions", agentEnv.getProperty("sl.buildSessionId"), "submitted")
                .build();
        return new SLHttpRequest<>(getTag(), url, BuildStatusResponse.class);
    }

    BuildStatusData extractResultData(SLHttpResult<BuildStatusResponse> response) {
        // A null at any level (result, response object or data) throws. map turns the
        // IllegalStateException into a failed Try whose message includes the result's toString.
        if (response == null || response.getResponseObject() == null || response.getResponseObject().getData() == null) {
            throw new IllegalStateException("failed to fetch the build scan status - " + response);
        }
        return response.getResponseObject().getData();
    }
}
