package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;

/**
 * The queue of test events waiting to be sent.
 */
public class EventsQueue extends OutgoingMessageQueue<BaseEvent> {

    public EventsQueue() {
        super("test events");
    }

    public boolean enqueueEvent(BaseEvent event) {
        // Returns the result of enqueueMessage unchanged.
        return enqueueMessage(event);
    }
}
