/*
 * Opens a build session on the server by posting the application, branch, build and lab
 * identifiers, and returns the session data the server sends back. getBuildSessionData chains
 * request-data creation, request building, a retrying POST and result extraction through Try. When
 * no sl.buildName property is set, the request's checksum is computed by having the injected
 * ChecksumResolver read every matched file under sl.workspace. Otherwise the build name itself
 * serves as the checksum. Extraction also publishes the returned identifiers to
 * AgentIdentificationDataHolder.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildSessionRequest;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildSessionResponse;
import io.velradex.onpremise.agents.ftv.scanner.ChecksumResolver;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class BuildServiceProxy extends FtvServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(BuildServiceProxy.class);

    /**
     * Only consulted when sl.buildName is absent, to derive a checksum from the workspace files.
     */
    private final ChecksumResolver checksumResolver;

    public BuildServiceProxy(AgentEnvironment agentEnv, ChecksumResolver checksumResolver) {
        super(agentEnv);
        this.checksumResolver = checksumResolver;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    public Try<BuildSessionData> getBuildSessionData() {
        return Try.of(this::prepareRequestData)
                .map(this::prepareRequest)
                .map(this::sendPostRequest)
                .map(this::extractResultData);
    }

    BuildSessionRequest prepareRequestData() {
        String buildName = agentEnv.getProperty("sl.buildName");
        // A present build name, even an empty string, is used as-is and skips the workspace scan.
        // Only null triggers the checksum, and in that case buildName is still sent as null.
        String checksum = (buildName == null) ? calculateChecksum() : buildName ;

        // The sl.excludes and sl.includes package filters travel as additional params, copied
        // unchanged from the environment.
        BuildSessionData.AdditionalParams additionalParams = new BuildSessionData.AdditionalParams();
        additionalParams.setPackagesExcluded(agentEnv.getProperty("sl.excludes"));
        additionalParams.setPackagesIncluded(agentEnv.getProperty("sl.includes"));

        return new BuildSessionRequest(checksum, agentEnv.getProperty("sl.appName"),
                                        buildName, agentEnv.getProperty("sl.branchName"), agentEnv.getProperty("sl.labId"),
                                        additionalParams);
    }

    SLHttpRequest<BuildSessionResponse> prepareRequest(BuildSessionRequest requestData) {
        Assert.notNull(requestData, "cannot create a request url from a null request data: %s");
        // This endpoint has no session or part in its path, since the session id is what the call
        // obtains.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v3", "agents","build-sessions")
                .build();
        return new SLHttpRequest<>(getTag(), url, requestData, BuildSessionResponse.class);
    }

    SLHttpResult<BuildSessionResponse> sendPostRequest(SLHttpRequest<BuildSessionResponse> request) {
        Assert.notNull(request, "attempt to execute null request");
        LOG.debug(String.format("sending request for build-session data - %s", request));
        return getHttpClient().sendPostRetry(request);
    }

    BuildSessionData extractResultData(SLHttpResult<BuildSessionResponse> response) {
        // A null result, a null response body or a body with no data each end the chain with
        // BuildServiceProxyException, so a caller never receives a null BuildSessionData from
        // here.
        if (response == null || response.getResponseObject() == null || response.getResponseObject().getData() == null) {
            LOG.error(String.format("failed to fetch build-session data - %s)", response));
            throw new BuildServiceProxyException("failed to fetch build-session data");
        }

        LOG.debug(String.format("build-session data received - %s", response));

        BuildSessionData buildSessionData = response.getResponseObject().getData();

        LOG.debug("setting sl-metadata appName: '{}' branchName: '{}' buildName: '{}' buildSessionId: '{}'", buildSessionData.getAppName(),
                                                                              buildSessionData.getBranchName(),
                                                                              buildSessionData.getBuildName(),
                                                                              buildSessionData.getBuildSessionId());

        // Publishes the server-assigned app, branch, build and session identifiers through the
        // static holder before returning, so this step has a side effect beyond its return value.
        AgentIdentificationDataHolder.setBuildSessionData(buildSessionData.getAppName(),
                                                        buildSessionData.getBranchName(),
                                                        buildSessionData.getBuildName(),
                                                        buildSessionData.getBuildSessionId());

        return buildSessionData;
    }

    /**
     * Failures from the resolver, including a workspace with no hashed files, surface as
     * ChecksumScannerException from prepareRequestData.
     */
    private String calculateChecksum() {
        return checksumResolver.calculateChecksum(agentEnv.getProperty("sl.workspace"));
    }
}
