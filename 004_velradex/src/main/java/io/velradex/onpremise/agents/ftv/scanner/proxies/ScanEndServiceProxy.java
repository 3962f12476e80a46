/*
 * Reports the end of a scan for the current build session by POSTing a BuildEndRequest to the
 * server. sendScanEndStatus reads the session and lab ids from the agent environment and wraps
 * success and duration in a ScanStatus. It then passes the request to doPost, which sends it
 * through the inherited client's retry helper with its own retry rule. Any exception is logged and
 * not rethrown, so callers get no signal that the report failed.
 */
package io.velradex.onpremise.agents.ftv.scanner.proxies;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.proxies.FtvServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.proxies.model.BuildEndRequest;
import io.velradex.onpremise.agents.ftv.scanner.proxies.model.ScanStatus;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ScanEndServiceProxy extends FtvServiceProxy {

    public ScanEndServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return "BUILD_MAPPING";
    }

    /**
     * partNum and duration go into the request unchanged, and nothing here checks their range.
     */
    public void sendScanEndStatus(boolean success, int partNum, long duration) {
        try {
            String url = new UrlBuilder()
                    .withHost(getServer())
                    .withPath("v5", "agents", "build-sessions", agentEnv.getProperty("sl.buildSessionId"), "buildend")
                    .build();
            ScanStatus scanStatus = new ScanStatus(success, "n00p", duration);
            BuildEndRequest buildEndRequest = new BuildEndRequest(AgentId.getAgentId(), partNum, agentEnv.getProperty("sl.labId"), scanStatus);
            doPost(url, buildEndRequest);
        } catch (Exception exc) {
            logError(String.format("Failed to send scan end status for bsId '%s'", agentEnv.getProperty("sl.buildSessionId")), exc);
        }
    }

    private SLHttpResult<Object> doPost(String resolvedUrl, BuildEndRequest buildEndRequest) {
        return getHttpClient().sendRequestRetry(new SLHttpRequest<>(getTag(), resolvedUrl, buildEndRequest, Object.class), new SLHttpClient.RequestRetry<Object>() {
            @Override
            public SLHttpResult<Object> execute(SLHttpRequest<Object> request) {
                // The retry helper calls this for each attempt, so every retry is a new POST of
                // the same request object.
                return getHttpClient().sendPostRequest(request);
            }

            // For example, a 404 returns false here and the request is not repeated. A 503, or any
            // code outside 400-499, falls through to the client's default rule.
            @Override
            public boolean isRecoverableError(int httpCode) {
                // we assume that there is no need to retry if we got 4xx code
                if(httpCode >= 400 && httpCode < 500) {
                    return false;
                }
                return super.isRecoverableError(httpCode);
            }
        });
    }
}
