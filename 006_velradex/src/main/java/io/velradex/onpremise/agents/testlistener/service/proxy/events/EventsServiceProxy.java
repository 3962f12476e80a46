/*
 * Posts a batch of test events to the server unless the configuration's sendTestEvents feature is
 * off, and reports the outcome of each attempt to the given QueueDataSendMonitor. The request
 * copies the build session id, test stage and lab id from the current configuration at send time,
 * so a configuration change takes effect on the next batch. A batch counts as accepted only on an
 * OK status. A bad status or any exception marks it failed, and the caller gets false.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.commons.queues.QueueDataSendMonitor;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;
import java.util.Objects;

/**
 * Sends a batch of test events in one request: POST {server}/v4/agents/test-events. Each event
 * carries its execution id; the request's executionId is set when the whole batch belongs to one
 * execution.
 */
public class EventsServiceProxy extends ServiceProxyCfgListener<TestListenerConfiguration> {

    private static final Logger LOG = LogFactory.getLogger(EventsServiceProxy.class);

    public EventsServiceProxy(TestListenerConfiguration config) {
        super(config);
    }

    /**
     * True when the batch was accepted or sending test events is off; the monitor learns the
     * outcome.
     */
    public boolean submitEvents(List<BaseEvent> events, QueueDataSendMonitor monitor) {
        TestListenerConfiguration configuration = getConfiguration();
        // A null flag counts as disabled, as does false. The batch is then dropped as if it were
        // sent, and the monitor is not called.
        if (!Boolean.TRUE.equals(configuration.getFeaturesData().isSendTestEvents())) {
            LOG.info("submitEvents. Sending test events is disabled.");
            return true;
        }

        TestEventsRequest request = new TestEventsRequest(commonExecutionId(events), configuration.getBuildSessionId(),
                configuration.getTestStage(), configuration.getLabId(), events);
        try {
            String url = new UrlBuilder().withHost(getServer()).withPath("v4", "agents", "test-events").build();
            SLHttpResult<Void> result = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), url, request, Void.class));
            if (result.isStatusCodeOk()) {
                monitor.onSuccess(events);
                return true;
            }
            LOG.error("submitEvents. Failed to send {} events, status: {}", events.size(), result.getStatusCode());
            // A bad status has no exception, so the monitor gets null as the cause.
            monitor.onFailure(events, null);
        } catch (Exception e) {
            LOG.error("submitEvents. Failed to send " + events.size() + " events. Error:", e);
            monitor.onFailure(events, e);
        }
        return false;
    }

    /**
     * Requires a non-empty list, since the first event's id is read before the loop. Ids
     * ["e1","e1"] give "e1", ids ["e1","e2"] give null, and a batch whose ids are all null also
     * gives null.
     */
    private static String commonExecutionId(List<BaseEvent> events) {
        String executionId = events.get(0).getExecutionId();
        for (BaseEvent event : events) {
            if (!Objects.equals(executionId, event.getExecutionId())) {
                return null;
            }
        }
        return executionId;
    }

    @Override
    public String getTag() {
        return "EVS";
    }

    @Data
    @AllArgsConstructor
    public static class TestEventsRequest {
        private String executionId;
        private String buildSessionId;
        private String testStage;
        private String labId;
        private List<BaseEvent> events;
    }
}
