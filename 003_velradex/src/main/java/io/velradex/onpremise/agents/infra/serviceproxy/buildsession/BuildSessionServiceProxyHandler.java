/*
 * Client for build sessions on the server, built on SLServiceProxy's HTTP client and tag. Both
 * create methods share createAndSave: a retried POST, after which the id is taken from the
 * answer's data and written to the given file. Only after that write is the id returned.
 * getBuildSessionData sends a retried GET. Every failure handled here is logged and turned into
 * null.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Build sessions on the server: POST /v3/agents/build-sessions (and .../pull-request) creates one,
 * GET /v3/agents/build-sessions/{bsId} reads one; the server answers {data: BuildSessionData}.
 */
public class BuildSessionServiceProxyHandler extends SLServiceProxy implements BuildSessionServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(BuildSessionServiceProxyHandler.class);
    /**
     * Console output for the user, in addition to LOG.
     */
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public BuildSessionServiceProxyHandler(SLAgentConfiguration cfg) {
        super(cfg);
    }

    public BuildSessionServiceProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public String createBuildSessionId(BuildSessionData buildSessionData, String buildSessionIdFilePath) {
        // Path segments v3/agents/build-sessions under the configured server.
        String url = new UrlBuilder().withHost(getServer()).withPath("v3", "agents", "build-sessions").build();
        return createAndSave(url, buildSessionData, buildSessionIdFilePath);
    }

    @Override
    public String createPullRequestBuildSessionId(PullRequestBuildSessionCreateData createData, String buildSessionIdFilePath) {
        String url = new UrlBuilder().withHost(getServer()).withPath("v3", "agents", "build-sessions", "pull-request").build();
        // Same flow as a plain session; only the path, which ends in pull-request, and the type of
        // the body differ.
        return createAndSave(url, createData, buildSessionIdFilePath);
    }

    @Override
    public BuildSessionData getBuildSessionData(String buildSessionId) {
        // No request is sent for a null or empty id.
        if (StringUtils.isNullOrEmpty(buildSessionId)) {
            logConsoleError("Cannot get the build session: no build session id");
            return null;
        }
        String url = new UrlBuilder().withHost(getServer()).withPath("v3", "agents", "build-sessions", buildSessionId).build();
        try {
            final SLHttpRequest<BuildSessionDataResponse> request = new SLHttpRequest<>(getTag(), url, BuildSessionDataResponse.class);
            // Each try of the retry loop sends a GET through the same client.
            SLHttpResult<BuildSessionDataResponse> result = getHttpClient().sendRequestRetry(request,
                    new SLHttpClient.RequestRetryIgnore404<BuildSessionDataResponse>() {
                        @Override
                        public SLHttpResult<BuildSessionDataResponse> execute(SLHttpRequest<BuildSessionDataResponse> request) {
                            return getHttpClient().sendGetRequest(request);
                        }
                    });
            BuildSessionData data = dataOf(result);
            // Null covers a non-OK status, an empty body and an answer without data.
            if (data == null) {
                logConsoleError(String.format("Build session '%s' was not found (status code %s)", buildSessionId, result.getStatusCode()));
            }
            return data;
        } catch (Exception e) {
            // Exceptions thrown while asking end here and give null.
            logError(String.format("Failed to get build session '%s'", buildSessionId), e);
            return null;
        }
    }

    private String createAndSave(String url, Object body, String buildSessionIdFilePath) {
        String buildSessionId;
        // Creation and file writing are two steps with separate error handling, so the messages
        // show which step failed.
        try {
            SLHttpResult<BuildSessionDataResponse> result = getHttpClient().sendPostRetry(
                    new SLHttpRequest<>(getTag(), url, body, BuildSessionDataResponse.class));
            BuildSessionData data = dataOf(result);
            buildSessionId = data != null ? data.getBuildSessionId() : null;
            // An OK answer with a missing or empty id counts as a failed creation.
            if (StringUtils.isNullOrEmpty(buildSessionId)) {
                logConsoleError(String.format("The server did not create a build session (status code %s, message '%s')",
                        result.getStatusCode(), result.getStatusMessage()));
                return null;
            }
        } catch (Exception e) {
            logError("Failed to create a build session", e);
            return null;
        }

        try {
            // If this write fails, the session already exists on the server, yet the caller gets
            // null.
            BuildSessionIdFile.write(buildSessionIdFilePath, buildSessionId);
        } catch (Exception e) {
            logError(String.format("Failed to write build session id '%s' to '%s'", buildSessionId, buildSessionIdFilePath), e);
            return null;
        }
        // Logged twice: once through the logging framework and once on the console.
        LOG.info("Created build session '{}', saved to '{}'", buildSessionId, buildSessionIdFilePath);
        CONSOLE_LOG.info("Build session id '{}' was saved to '{}'", buildSessionId, buildSessionIdFilePath);
        return buildSessionId;
    }

    private static BuildSessionData dataOf(SLHttpResult<BuildSessionDataResponse> result) {
        // A null result, a non-OK status or a missing body gives null instead of reading the data.
        if (result == null || !result.isStatusCodeOk() || result.getResponseObject() == null) {
            return null;
        }
        return result.getResponseObject().getData();
    }

    @Override
    public String getTag() {
        // Passed as the tag of every request this proxy builds.
        return "BSS";
    }

    /** The server's answer: {data: BuildSessionData}. */
    @Data
    @NoArgsConstructor
    public static class BuildSessionDataResponse {
        /**
         * Holds the JSON data field; Lombok generates its accessors.
         */
        private BuildSessionData data;
    }
}
