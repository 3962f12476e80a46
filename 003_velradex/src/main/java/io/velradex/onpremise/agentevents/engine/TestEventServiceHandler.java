/*
 * Posts one test execution's batch of events to the test-events endpoint in a single request,
 * built from the execution info's four fields plus the event list. The send uses the HTTP client's
 * retrying POST. A non-OK status is written to the console and an SLHttpException goes to the
 * error log. Both of these cases return false, so the caller learns that the batch was not
 * accepted.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Sends the test events of one test execution in one request. A failed send is logged and the
 * events are dropped.
 */
public class TestEventServiceHandler extends SLServiceProxy {

    /**
     * Appended directly to getServer() to form the request URL, with no separator added in
     * between.
     */
    static final String TEST_EVENTS_PATH = "/v4/agents/test-events";

    public TestEventServiceHandler(String token, String server, String proxy) {
        super(token, server, proxy);
    }

    @Override
    public String getTag() {
        // Passed as the tag of every SLHttpRequest this handler builds.
        return "TEV";
    }

    public boolean sendTestEvents(TestExecutionInfo testExecutionInfo, List<BaseEvent> events) {
        TestEventsRequest request = new TestEventsRequest(testExecutionInfo.getExecutionId(), testExecutionInfo.getBuildSessionId(),
                testExecutionInfo.getTestStage(), testExecutionInfo.getLabId(), events);
        try {
            // sendPostRetry may throw SLHttpException, which is caught below. Void.class is passed
            // because no response body is used.
            SLHttpResult<Void> result = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), getServer() + TEST_EVENTS_PATH, request, Void.class));
            if (!result.isStatusCodeOk()) {
                logConsoleError(String.format("%s test events were rejected, status: %s", events.size(), result.getStatusCode()));
            }
            // True only for an OK status. The logged count is the batch size, e.g. a batch of 12
            // events that is refused logs "12 test events were rejected".
            return result.isStatusCodeOk();
        } catch (HttpExceptions.SLHttpException e) {
            logError(String.format("Failed to send %s test events", events.size()), e);
            return false;
        }
    }

    @Getter
    @AllArgsConstructor
    static class TestEventsRequest {
        private final String executionId;
        private final String buildSessionId;
        private final String testStage;
        private final String labId;
        private final List<BaseEvent> events;
    }
}
