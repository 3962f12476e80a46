package io.velradex.onpremise.agents.testlistener.service.proxy.events;

/**
 * Callbacks of a queue sender.
 */
public interface IQueueSenderEvents {

    /**
     * @return false to skip this send.
     */
    boolean onBeforeSend();

    /**
     * Called when data is still unsent as the sender shuts down.
     */
    void onFailedToSendDataDuringShutdown();
}
