/*
 * Client for test executions on the server. Reads go through get, a retried GET that gives null
 * when sending throws, and then through dataOf, which yields data only from an OK answer with a
 * body. Starts and ends go through post with an ExecutionRequest whose lab id falls back to the
 * build session id, and they succeed only on an OK status. After a successful start or end with a
 * non-null execution id, the optional events controller is told of the created or deleted id.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.net.HttpURLConnection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Executions on the server: POST /v4/agents/executions/start and /end, GET
 * /v4/agents/executions/labs/{labId}/active and /v4/agents/executions/labs/{labId}/{executionId},
 * answered with {data: ExecutionData}. A missing lab id is replaced by the build session id
 * ({@link LabIdResolver}). When an events controller is given, started and ended executions that
 * have an id are also reported as agent events.
 */
public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {

    private static final Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);

    /**
     * Null when built without a controller; then no events are sent.
     */
    private final AgentEventsController eventsController;

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
        this(token, server, proxyConfig, null);
    }

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig, AgentEventsController eventsController) {
        super(token, server, proxyConfig);
        this.eventsController = eventsController;
    }

    @Override
    public ExecutionData getActiveExecution(String labId) {
        // No request is sent for a null or empty lab id.
        if (StringUtils.isNullOrEmpty(labId)) {
            return null;
        }
        // For lab L the path is v4/agents/executions/labs/L/active; a failed read and a lab
        // without an open execution both give null.
        SLHttpResult<ExecutionDataResponse> result = get(executionsUrl("labs", labId, "active"));
        return dataOf(result);
    }

    @Override
    public ExecutionData getExecution(String labId, String executionId) {
        ExecutionResolution resolution = getExecutionWithFullStatus(labId, executionId);
        // A null resolution, meaning the server could not be asked, gives null; otherwise the
        // resolution's execution data is returned.
        return resolution != null ? resolution.getExecutionData() : null;
    }

    @Override
    public ExecutionResolution getExecutionWithFullStatus(String labId, String executionId) {
        if (StringUtils.isNullOrEmpty(labId) || StringUtils.isNullOrEmpty(executionId)) {
            // Without both ids nothing is asked, and the answer is a definite failure, not a
            // signal to retry.
            return ExecutionResolution.ofFailure();
        }
        SLHttpResult<ExecutionDataResponse> result = get(executionsUrl("labs", labId, executionId));
        if (result == null) {
            // Null means get threw, so the caller should try again later.
            return null;
        }
        ExecutionData data = dataOf(result);
        if (data != null) {
            return ExecutionResolution.ofSuccess(data);
        }
        // Only "not found" is an answer; any other failure is left for a later try.
        return result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND ? ExecutionResolution.ofFailure() : null;
    }

    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String labId, String testGroupId) {
        String buildSessionId = buildSessionIdOf(buildSessionData);
        // The test stage goes only into start requests; the lab id is labId when it is non-empty,
        // otherwise the build session id, otherwise null.
        ExecutionRequest body = new ExecutionRequest(executionId, testStage, buildSessionId,
                LabIdResolver.resolve(buildSessionId, null, labId), testGroupId);
        boolean started = post(executionsUrl("start"), body, "start");
        // An anonymous start (null execution id) sends no event, since there is no id to report.
        if (started && eventsController != null && executionId != null) {
            eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdCreatedEvent(executionId));
        }
        return started;
    }

    @Override
    public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String labId, String testGroupId) {
        String buildSessionId = buildSessionIdOf(buildSessionData);
        // Same body as a start but without a test stage.
        ExecutionRequest body = new ExecutionRequest(executionId, null, buildSessionId,
                LabIdResolver.resolve(buildSessionId, null, labId), testGroupId);
        boolean ended = post(executionsUrl("end"), body, "end");
        // Mirrors start: a deleted event is sent only for a known id.
        if (ended && eventsController != null && executionId != null) {
            eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdDeletedEvent(executionId));
        }
        return ended;
    }

    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String labId, String testGroupId) {
        // A null execution id marks the end as anonymous; endColoredExecution then sends no event.
        return endColoredExecution(null, buildSessionData, labId, testGroupId);
    }

    private String executionsUrl(String... path) {
        // Three fixed segments plus the given ones: executionsUrl("start") gives v4, agents,
        // executions, start.
        String[] segments = new String[path.length + 3];
        segments[0] = "v4";
        segments[1] = "agents";
        segments[2] = "executions";
        System.arraycopy(path, 0, segments, 3, path.length);
        return new UrlBuilder().withHost(getServer()).withPath(segments).build();
    }

    /** Null when the request could not be sent at all. A 404 ("none") is an answer here, not an error. */
    private SLHttpResult<ExecutionDataResponse> get(String url) {
        try {
            // Each retry sends a GET through the same client.
            return getHttpClient().sendRequestRetry(new SLHttpRequest<>(getTag(), url, ExecutionDataResponse.class, true),
                    new SLHttpClient.RequestRetryIgnore404<ExecutionDataResponse>() {
                        @Override
                        public SLHttpResult<ExecutionDataResponse> execute(SLHttpRequest<ExecutionDataResponse> request) {
                            return getHttpClient().sendGetRequest(request);
                        }
                    });
        } catch (Exception e) {
            // Logs only the exception's text, not its stack trace; callers read null as "not
            // asked".
            LOG.error("Failed to get '{}'. Error: {}", url, e.toString());
            return null;
        }
    }

    /**
     * The action word ("start" or "end") serves only the log messages.
     */
    private boolean post(String url, ExecutionRequest body, String action) {
        try {
            SLHttpResult<ExecutionDataResponse> result = getHttpClient().sendRequestRetry(
                    new SLHttpRequest<>(getTag(), url, body, ExecutionDataResponse.class),
                    new SLHttpClient.RequestRetryIgnore404<ExecutionDataResponse>() {
                        @Override
                        public SLHttpResult<ExecutionDataResponse> execute(SLHttpRequest<ExecutionDataResponse> request) {
                            // Each retry posts the same body.
                            return getHttpClient().sendPostRequest(request);
                        }
                    });
            // Any non-OK status gives false after a console error; nothing is read from the answer
            // body.
            if (result.isStatusCodeOk()) {
                LOG.info("Execution {}: {}", action, body);
                return true;
            }
            logConsoleError(String.format("Failed to %s execution %s (status code %s)", action, body, result.getStatusCode()));
        } catch (Exception e) {
            // Exceptions while sending are logged and give false.
            logError(String.format("Failed to %s execution %s", action, body), e);
        }
        return false;
    }

    private static ExecutionData dataOf(SLHttpResult<ExecutionDataResponse> result) {
        // Null for a missing result, a non-OK status or an empty body.
        if (result == null || !result.isStatusCodeOk() || result.getResponseObject() == null) {
            return null;
        }
        return result.getResponseObject().getData();
    }

    private static String buildSessionIdOf(BuildSessionData buildSessionData) {
        // A null build session gives a null id, which leaves the lab id to the caller's labId.
        return buildSessionData != null ? buildSessionData.getBuildSessionId() : null;
    }

    @Override
    public String getTag() {
        // Tag of every request this proxy builds.
        return "EXS";
    }

    /** The body of a start or end request; a null execution id asks for a new one (start) or the open one (end). */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExecutionRequest {
        /**
         * Null on an anonymous end.
         */
        private String executionId;
        /**
         * Null in end requests.
         */
        private String testStage;
        private String buildSessionId;
        private String labId;
        private String testGroupId;
    }

    /** The server's answer: {data: ExecutionData}. */
    @Data
    @NoArgsConstructor
    public static class ExecutionDataResponse {
        /**
         * Maps the JSON data field of the answer.
         */
        private ExecutionData data;
    }
}
