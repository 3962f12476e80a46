/*
 * Connects the TestIdTracker to an HTTP request per participant. start decides everything. With no
 * participants it only logs. Otherwise it creates one daemon worker thread and registers a
 * listener that, on each test change, queues notifyParticipants for the new id. Because the
 * executor has a single thread, notifications go out in the order the test changes happened, and a
 * slow participant delays the ones queued after it.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.core.TestIdListener;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;
import io.velradex.onpremise.agents.testlistener.coloring.ColoringHelper;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * On every change of the current test, sends each participant a request to its URL carrying the
 * new test id in the x-sl-testid header (the header the agent reads on incoming requests). The
 * requests go out one by one on a background thread, so tests are not held up.
 */
public class TestParticipantsNotifiersManager implements ITestParticipantsNotifiersManager {

    private static final Logger LOG = LogFactory.getLogger(TestParticipantsNotifiersManager.class);
    private static final int TIMEOUT_MS = 5000;

    private final List<ParticipantInfo> participants;
    private final TestIdTracker testIdTracker;
    private ExecutorService executor;

    public TestParticipantsNotifiersManager(List<ParticipantInfo> participants, TestIdTracker testIdTracker) {
        // The list is copied, so later changes to the caller's list do not change who is notified.
        // A null list means no participants.
        this.participants = participants != null ? new ArrayList<>(participants) : new ArrayList<>();
        this.testIdTracker = testIdTracker;
    }

    @Override
    public void start() {
        if (participants.isEmpty()) {
            LOG.info("No test participants to notify");
            return;
        }
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "sl-participants-notifier");
            // A daemon thread does not keep the JVM running just because notifications are still
            // pending.
            thread.setDaemon(true);
            return thread;
        });
        testIdTracker.addTestIdListener(new TestIdListener.FunctionalTestIdListener(
                (oldTestId, newTestId) -> executor.execute(() -> notifyParticipants(newTestId))));
    }

    void notifyParticipants(String testId) {
        for (ParticipantInfo participant : participants) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(participant.getUrl()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // A null test id is sent as an empty header value.
                connection.setRequestProperty(ColoringHelper.SL_HTTP_HEADER, testId != null ? testId : "");
                // getResponseCode is what connects, sends the request and waits for the reply.
                // Without it, the request would never go out.
                int status = connection.getResponseCode();
                connection.disconnect();
                LOG.debug("Participant '{}' notified of test '{}', status {}", participant.getName(), testId, status);
            } catch (Exception e) {
                LOG.warn("Failed to notify participant '{}' at '{}': {}", participant.getName(), participant.getUrl(), e.toString());
            }
        }
    }
}
