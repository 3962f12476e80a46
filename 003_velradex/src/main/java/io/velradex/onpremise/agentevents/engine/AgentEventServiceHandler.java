/*
 * Client for the event service. Each send builds a URL from the server and a fixed path and posts
 * a body through the inherited HTTP client with retries. It then turns the status, or an
 * SLHttpException, into a return value. The boolean sends share post, which does not read the
 * response body. The cached-skipped call instead reads a typed response and maps it to a
 * CacheSkippedResult. Every request carries the tag from getTag.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventServiceProxy;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.buildtags.BuildTagRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Sends agent events, build end, module dependencies, build tags and cached/skipped modules to the
 * event service. A rejected or failed call is logged and reported as false (ERROR for
 * cached/skipped), never thrown.
 */
public class AgentEventServiceHandler extends SLServiceProxy implements AgentEventServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(AgentEventServiceHandler.class);
    static final String AGENT_EVENTS_PATH = "/v5/agents/agent-events";
    static final String BUILD_END_PATH = AGENT_EVENTS_PATH + "/build-end";
    /**
     * The trailing slash lets the session id be appended directly. For example, session "s1" gives
     * "/v5/agents/build-sessions/s1/tags" for build tags.
     */
    static final String BUILD_SESSIONS_PATH = "/v5/agents/build-sessions/";

    public AgentEventServiceHandler(String token, String server, String proxy) {
        super(token, server, proxy);
    }

    @Override
    public String getTag() {
        // This tag goes into every SLHttpRequest built here.
        return "AEV";
    }

    @Override
    public boolean sendAgentEvents(AgentType agentType, AgentEventRequest request) {
        // The compact form of the events is logged at debug level before posting, whatever the
        // outcome.
        LOG.debug("{} agent sends events [{}]", agentType, request.toStringEventsCompact());
        return post(getServer() + AGENT_EVENTS_PATH, request);
    }

    @Override
    public boolean sendBuildEndEvent(EndBuildEventRequest request) {
        return post(getServer() + BUILD_END_PATH, request);
    }

    public boolean sendModuleDependencies(String buildSessionId, ModuleDependenciesRequest request) {
        return post(getServer() + BUILD_SESSIONS_PATH + buildSessionId + "/module-dependencies", request);
    }

    public boolean sendBuildTag(String buildSessionId, String buildTagCategory, String buildTagValue) {
        // The category and value travel as a BuildTagRequest body, not in the URL.
        return post(getServer() + BUILD_SESSIONS_PATH + buildSessionId + "/tags", new BuildTagRequest(buildTagCategory, buildTagValue));
    }

    /**
     * The server answers {data: {result}}; a result it names that is not known here gives UNKNOWN.
     */
    public CacheSkippedResult sendBuildCachedSkipped(String buildSessionId, String moduleName, BuildCachedRequest request) {
        // For example, session "s1" and module "core" give server +
        // "/v5/agents/build-sessions/s1/modules/core/cached-skipped".
        String url = getServer() + BUILD_SESSIONS_PATH + buildSessionId + "/modules/" + moduleName + "/cached-skipped";
        try {
            SLHttpResult<BuildCachedResponse> result = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), url, request, BuildCachedResponse.class));
            // A non-OK status is treated as an error without reading the body, and it is logged to
            // the console along with the module name.
            if (!result.isStatusCodeOk()) {
                logConsoleError(String.format("Cached-skipped of module '%s' was rejected, status: %s", moduleName, result.getStatusCode()));
                return CacheSkippedResult.ERROR;
            }
            BuildCachedResponse response = result.getResponseObject();
            // An OK answer that lacks data or result gives UNKNOWN instead of ERROR, so the caller
            // can tell an empty answer apart from a failed call.
            if (response == null || response.getData() == null || response.getData().getResult() == null) {
                return CacheSkippedResult.UNKNOWN;
            }
            return response.getData().getResult();
        } catch (HttpExceptions.SLHttpException e) {
            logError(String.format("Failed to send cached-skipped of module '%s'", moduleName), e);
            return CacheSkippedResult.ERROR;
        }
    }

    private boolean post(String url, Object body) {
        try {
            // Void.class means the response body is not turned into an object, and only the status
            // matters.
            SLHttpResult<Void> result = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), url, body, Void.class));
            if (!result.isStatusCodeOk()) {
                // Rejections log the URL, status code and status message, but the method does not
                // throw.
                logConsoleError(String.format("Request to '%s' was rejected, status: %s, %s", url, result.getStatusCode(), result.getStatusMessage()));
            }
            // The same status check decides both the log line and the result, so true means the
            // server answered OK.
            return result.isStatusCodeOk();
        } catch (HttpExceptions.SLHttpException e) {
            logError(String.format("Failed to send request to '%s'", url), e);
            // Transport failures after the client's retries count as false, just like a rejected
            // status.
            return false;
        }
    }

    /**
     * These two classes mirror the {data: {result}} answer of the cached-skipped call.
     */
    @Data
    static class BuildCachedResponse {
        private BuildCachedResult data;
    }

    @Data
    static class BuildCachedResult {
        private CacheSkippedResult result;
    }
}
