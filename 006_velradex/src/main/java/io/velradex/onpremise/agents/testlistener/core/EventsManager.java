/*
 * Front end for test events: callers push events here, and each one is first mirrored to the
 * OpenTelemetry handler and then enqueued for EventQueueSender. start wires things up in order. It
 * registers a queue-full callback that requests a send, installs a sender listener that reports
 * shutdown send failures to the console, and only then starts the sender. Configuration changes
 * are forwarded to the sender and also update the queue's size limit. When the active execution is
 * no longer found, the sender is told the execution ended for the current test stage.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.java.footprints.core.ActiveExecutionListener;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.IQueueSenderEvents;

public class EventsManager implements ConfigurationListener<TestListenerConfiguration>, ActiveExecutionListener {
    private static Logger LOG = LogFactory.getLogger(EventsManager.class);

    private final EventsQueue eventsQueue;
    private final EventQueueSender eventsQueueSender;
    private TestListenerConfiguration configurationData;
    private AgentInternalEventsNotifier agentInternalEventsNotifier;

    public EventsManager(TestListenerConfiguration configurationData, EventsQueue eventsQueue, EventQueueSender eventsQueueSender, AgentInternalEventsNotifier agentInternalEventsNotifier ) {
        this.configurationData = configurationData;
        this.eventsQueue = eventsQueue;
        this.eventsQueueSender = eventsQueueSender;
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    /**
     * The OpenTelemetry mirror runs before enqueueing and uses the configuration held at this
     * moment, including any update from onConfigurationChanged.
     */
    public void pushEvent(BaseEvent event) {
        OtelTestHandlerWrapper.pushOtelEvent(event, configurationData, agentInternalEventsNotifier);
        LOG.info("Pushing event: '{}'", event);
        eventsQueue.enqueueEvent(event);
    }

    public void start() {
        LOG.info("Starting");
        // Registered before the sender starts, so a queue that fills up immediately still triggers
        // a send.
        eventsQueue.addOnQueueFull(onQueueIsFull);
        IQueueSenderEvents queueSenderEventsListener = createQueueSenderEventsListener();
        eventsQueueSender.setEventListener(queueSenderEventsListener);
        eventsQueueSender.start();
    }

    public void shutDown() {
        LOG.info("Shutting down");
        eventsQueueSender.shutdown();
    }

    /**
     * Requests a send through the sender's execute, the same call the queue-full callback makes.
     */
    public void sendAll() {
        eventsQueueSender.execute();
    }

    /**
     * Called by the queue when it reaches its limit; the Integer argument is ignored and a send is
     * requested from the sender.
     */
    private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>() {
        @Override
        public void execute(Integer arg) {
            eventsQueueSender.execute();
        }
    };

    private IQueueSenderEvents createQueueSenderEventsListener() {

        return new IQueueSenderEvents() {

            @Override
            public boolean onBeforeSend() {
                // Always lets sending proceed.
                return true;
            }

            @Override
            public void onFailedToSendDataDuringShutdown() {
                // A console logger is created on each call; this path is only reached when a
                // shutdown send fails.
                ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
                consoleLog.error("Failed to send events during shutdown.");
            }
        };
    }

    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");
        this.configurationData = configuration;
        eventsQueueSender.onConfigurationChanged(configuration);
        // The new limit applies to the queue; the sender already received the new configuration on
        // the line above.
        eventsQueue.setMaxItemsInQueue(configuration.getMaxItemsInQueue());
    }


    @Override
    public void onExecutionFound(ExecutionData executionData) {
    }

    @Override
    public void onExecutionNotFound() {
        // Uses the test stage from the configuration held now, which onConfigurationChanged may
        // have replaced since construction.
        eventsQueueSender.onExecutionEnded(configurationData.getTestStage());
    }
}
