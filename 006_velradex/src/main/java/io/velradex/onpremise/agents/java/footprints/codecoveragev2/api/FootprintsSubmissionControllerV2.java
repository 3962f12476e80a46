/*
 * Buffers footprint requests and hands them to a FootprintSender in batches. A flush happens when
 * the buffer size goes above a byte threshold, when a request is marked final, when the timed task
 * fires, or when a SendFootprintsRequestEvent is raised. Every flush goes through the synchronized
 * sendFootprints, which fetches the pending requests, sends them and only then purges them.
 * shutDown stops the timer and keeps flushing until the buffer reports size zero. start must be
 * called to begin the timed sends.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import lombok.Value;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.SendFootprintsRequestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.FootprintSubmissionSettings;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBufferV2;

import java.util.List;

public class FootprintsSubmissionControllerV2 {
    private static final Logger LOG = LogFactory.getLogger(FootprintsSubmissionControllerV2.class);
    /**
     * This is the pause, in milliseconds, after each flush while shutDown drains the buffer.
     */
    private static final int TIME_TO_WAIT_ON_SHUTDOWN_MILLISECONDS = 500; //NOSONAR

    /**
     * The field is not final because updateConfiguration replaces it at runtime.
     */
    private int bufferSizeThresholdInBytes;

    private final FootprintsBufferV2 footprintsBufferV2;
    /**
     * The task is given this controller when it is built, and its interval can later be changed
     * through updateConfiguration.
     */
    private final TimeTriggeredSenderTask timeTriggeredSenderTask;
    private final FootprintSender footprintSender;
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;

    public FootprintsSubmissionControllerV2(FootprintsBufferV2 footprintsBufferV2, FootprintSender footprintSender,
                                            FootprintSubmissionSettings footprintSubmissionSettings,
                                            AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.bufferSizeThresholdInBytes = footprintSubmissionSettings.getFootprintsBufferSizeThresholdInBytes();
        this.footprintsBufferV2 = footprintsBufferV2;
        this.timeTriggeredSenderTask = new TimeTriggeredSenderTask(this, footprintSubmissionSettings.getFootprintsSendIntervalMilliseconds());
        this.footprintSender = footprintSender;

        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
        // Registering in the constructor means every SendFootprintsRequestEvent triggers a flush
        // from the moment the controller exists.
        this.agentInternalEventsNotifier.addActionListener(SendFootprintsRequestEvent.class, this::sendFootprints);
    }

    private boolean isBufferThresholdExceeded() {
        // The comparison is strict, so a buffer exactly at the threshold does not trigger a send.
        return footprintsBufferV2.currentSize() > bufferSizeThresholdInBytes;
    }


    public void addFootprintsRequest(AddFootprintsRequest footprintsRequest) {
        LOG.debug("FootprintRequest received {}, buffer: {}, object: {}", footprintsRequest.getExecution(), bufferSizeThresholdInBytes, footprintsRequest);
        this.footprintsBufferV2.addFootprintsRequest(footprintsRequest);

        // The event is published after the request is buffered and before any flush it may cause.
        this.agentInternalEventsNotifier.notifyListeners(new AddFootprintsRequestEvent(footprintsRequest));

        // A final request forces an immediate flush, even when the buffer is below the threshold.
        if (isBufferThresholdExceeded() || footprintsRequest.isFinalFootprints()) {
            sendFootprints();
        }
    }

    public void shutDown() {
        LOG.info("Shutting down FootprintsSubmissionControllerV2");
        // The timed task is stopped first, so during the drain only this loop starts sends.
        timeTriggeredSenderTask.stop();

        // send up all the footprints in buffer
        while (footprintsBufferV2.currentSize() > 0) {
            sendFootprints();
            waitForSendingToBeCompleted();
        }
    }

    private void waitForSendingToBeCompleted() {
        try {
            Thread.sleep(TIME_TO_WAIT_ON_SHUTDOWN_MILLISECONDS); //NOSONAR
        } catch (InterruptedException e) {
            LOG.error("Thread interrupted while shutting down the agent ", e);
        }
    }

    public void start() {
        timeTriggeredSenderTask.start();
    }

    public void updateConfiguration(FootprintsSettings footprintsSettings) {
        // Builds submission settings from the threshold bytes and send interval in
        // FootprintsSettings, then applies them.
        updateConfiguration(new FootprintSubmissionSettings(footprintsSettings.getFootprintsBufferThresholdBytes(), footprintsSettings.getFootprintsSendIntervalMS()));
    }

    private void updateConfiguration(FootprintSubmissionSettings footprintSubmissionSettings) {
        LOG.debug("Footprint configuration changed: footprintsBufferSizeThresholdMegabytes: {}, footprintsSendIntervalMilliseconds: {}",
                footprintSubmissionSettings.getFootprintsBufferSizeThresholdInBytes(), footprintSubmissionSettings.getFootprintsSendIntervalMilliseconds());
        this.bufferSizeThresholdInBytes = footprintSubmissionSettings.getFootprintsBufferSizeThresholdInBytes();
        // The new interval is set first and reload is called afterwards, so the reloaded task uses
        // the updated value.
        this.timeTriggeredSenderTask.setIntervalMillis(footprintSubmissionSettings.getFootprintsSendIntervalMilliseconds());
        this.timeTriggeredSenderTask.reload();
    }

    /**
     * Synchronized, so flushes from the timer, the event listener, addFootprintsRequest and
     * shutDown never overlap. It is package-private, so the timed task can call it.
     */
    synchronized void sendFootprints() {
        List<AddFootprintsRequest> footprintsRequestsToSend = footprintsBufferV2.fetchFootprintsForSend();
        LOG.debug("AddFootprintRequests to send fetched: {}", footprintsRequestsToSend.size());
        // When nothing was fetched, the method returns without calling the sender or purging.
        if (footprintsRequestsToSend.isEmpty()) {
            return;
        }

        footprintSender.send(footprintsRequestsToSend);

        // Purge runs only after send returns, so an exception thrown by send skips it.
        footprintsBufferV2.purgeSentFootprints();
        LOG.debug("Footprint buffer purged. Size is: {}", footprintsBufferV2.currentSize());
    }

    @Value
    public static class AddFootprintsRequestEvent implements AgentInternalEvent {
        AddFootprintsRequest addFootprintsRequest;
    }

}
