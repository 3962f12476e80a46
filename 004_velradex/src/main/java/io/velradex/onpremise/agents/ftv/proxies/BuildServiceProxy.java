/*
 * Fetches build-session data from the server. getBuildSessionData chains four steps inside a Try.
 * First, a request is built from environment properties with a random checksum. Then it is aimed
 * at v3/agents/build-sessions, posted with retry through the inherited HTTP client, and unwrapped
 * to its data. The extract step throws BuildServiceProxyException when the result, its response
 * object or its data is null.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildSessionRequest;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildSessionResponse;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.UUID;

public class BuildServiceProxy extends FtvServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(BuildServiceProxy.class);

    public BuildServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return this.getClass().getName();
    }

    /** public interface */
    public Try<BuildSessionData> getBuildSessionData() {
        return Try.of(this::prepareRequestData)
                  .map(this::prepareRequest)
                  .map(this::sendPostRequest)
                  .map(this::extractResultData);
    }

    /** steps */
    BuildSessionRequest prepareRequestData() {
        // The checksum is a new random UUID on each call, and additionalParams is always null on
        // this path.
        return new BuildSessionRequest(
                UUID.randomUUID().toString(),
                agentEnv.getProperty("sl.appName"),
                agentEnv.getProperty("sl.buildName"),
                agentEnv.getProperty("sl.branchName"),
                agentEnv.getProperty("sl.labId"),
                null);
    }

    SLHttpRequest<BuildSessionResponse> prepareRequest(BuildSessionRequest requestData) {
        // The null check runs before the URL is built, so a null request fails here with this
        // message instead of deeper in SLHttpRequest.
        Assert.notNull(requestData,"cannot create a request url from a null request data: %s");
        String url = new UrlBuilder().withHost(getServer())
                .withPath("v3", "agents", "build-sessions")
                .build();
        return new SLHttpRequest<>(getTag(), url, requestData, BuildSessionResponse.class);
    }

    SLHttpResult<BuildSessionResponse> sendPostRequest(SLHttpRequest<BuildSessionResponse> request) {
        Assert.notNull(request,"attempt to execute null request");
        // The whole request is logged at debug level before sending.
        LOG.debug(String.format("sending request for build-session data - %s", request));
        return getHttpClient().sendPostRetry(request);
    }

    BuildSessionData extractResultData(SLHttpResult<BuildSessionResponse> response) {
        // The checks short-circuit from outer to inner, so each getter is only called when the
        // level above it is non-null.
        if((response == null) || (response.getResponseObject() == null) || (response.getResponseObject().getData() == null)){
            LOG.error(String.format("failed to fetch build-session data - %s)", response));
            throw new BuildServiceProxyException("failed to fetch build-session data");
        }
        LOG.debug(String.format("build-session data received - %s", response));
        // Returns the nested data object itself, which is already known to be non-null from the
        // check above.
        return response.getResponseObject().getData();
    }
}
