/*
 * Sends queued test events to the events service in batches, as a QueueSender specialised for
 * BaseEvent items. sendData keeps draining the queue and submits each snapshot, passing failed
 * batches to the base class's failure handling. resendDataOnShutdown is the single attempt used at
 * shutdown; when it fails it notifies an optional listener instead. That listener is set from
 * outside after construction and may remain null.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.queues.QueueSender;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.EventsQueue;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.EventsServiceProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.events.IQueueSenderEvents;

import java.util.List;

public class EventQueueSender extends QueueSender<BaseEvent, EventsQueue, TestListenerConfiguration, EventsServiceProxy> {

    private static Logger LOG = LogFactory.getLogger(EventQueueSender.class);

    /**
     * Label handed to the base class for this sender's data; the constructor also passes the error
     * code used when submission fails.
     */
    public static final String TESTEVENTS_ITEM = "test events";
    private IQueueSenderEvents eventListener;


    public EventQueueSender(EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy, Watchdog watchdog) {
        super(eventsQueue, eventsServiceProxy, watchdog, TESTEVENTS_ITEM, AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR);
    }

    public IQueueSenderEvents getEventListener() {
        return eventListener;
    }

    public void setEventListener(IQueueSenderEvents eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Exceptions thrown by the listener are caught and logged, so a faulty listener cannot break
     * the shutdown path.
     */
    private void fireFailedToSendDataDuringShutdown() {
        try {
            if (eventListener != null) {
                eventListener.onFailedToSendDataDuringShutdown();
            }
        }
        catch(Exception e) {
            LOG.error("Error in 'onFailedToSendDataDuringShutdown' event. Error: ", e);
        }

    }
    @Override
    protected void sendData() {
        // Loops until a drain returns null or an empty list, so events enqueued while a batch was
        // being submitted are picked up in the same call.
        while (true) {
            List<BaseEvent> events = getQueue().getQueueContentsAndEmptyQueue();
            if (events == null || events.size() == 0) break;
            boolean sendSucceeded = getServiceProxy().submitEvents(events, getDataSendMonitor());
            // A failed batch goes to handleSendFailure and the loop moves on to the next drain;
            // the same list is not retried here.
            if (!sendSucceeded)
                handleSendFailure(events);
        }
        LOG.info("submitData. Nothing to send - queue is empty.");
    }

    @Override
    protected void resendDataOnShutdown(List<BaseEvent> events) {
        // Single attempt with no further fallback; the only reaction to failure is the listener
        // callback.
        boolean sendSucceeded = getServiceProxy().submitEvents(events, getDataSendMonitor());
        if (!sendSucceeded)
            fireFailedToSendDataDuringShutdown();
    }


}
