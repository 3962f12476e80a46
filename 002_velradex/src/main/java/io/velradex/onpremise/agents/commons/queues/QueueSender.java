package io.velradex.onpremise.agents.commons.queues;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Sends the items of an outgoing queue to the backend: on every watchdog run, on demand (execute),
 * at the end of an execution and once more at shutdown. A failed batch goes back to the queue and
 * ends the current round; it is sent again on the next one (or dropped if the queue is full).
 *
 * @param <T> item type
 * @param <Q> queue type
 * @param <C> configuration type
 * @param <P> service proxy type
 */
public abstract class QueueSender<T, Q extends OutgoingMessageQueue<T>, C, P> extends Procedure implements ConfigurationListener<C> {
    private static final Logger LOG = LogFactory.getLogger(QueueSender.class);

    private final Q queue;
    private final P serviceProxy;
    private final Watchdog watchdog;
    private final String itemName;
    private final QueueDataSendMonitor dataSendMonitor;

    protected QueueSender(Q queue, P serviceProxy, Watchdog watchdog, String itemName, AgentEventCode submitErrorCode) {
        this.queue = queue;
        this.serviceProxy = serviceProxy;
        this.watchdog = watchdog;
        this.itemName = itemName;
        this.dataSendMonitor = new QueueDataSendMonitor(itemName, submitErrorCode);
    }

    /**
     * Sends what the queue holds, batch after batch, until it is empty or a batch fails.
     */
    protected abstract void sendData();

    /**
     * Last attempt for the items left at shutdown.
     */
    protected abstract void resendDataOnShutdown(List<T> items);

    public void start() {
        // The handler is added before the start; until then a run finds no handler and does
        // nothing.
        watchdog.addOnDoWorkHandler(this);
        watchdog.start();
        LOG.info("Started sending {}", itemName);
    }

    @Override
    public synchronized void execute() {
        try {
            sendData();
        } catch (SendRoundEndedException e) {
            LOG.debug("Sending {} stopped after a failure, the rest waits for the next round", itemName);
        }
    }

    public synchronized void shutdown() {
        // Set before stopping and the final send, so all of that happens in the shutting-down
        // state.
        dataSendMonitor.setShuttingDown();
        // Stopped before draining. A run already waiting on this lock then finds the queue empty.
        watchdog.stop();
        List<T> items = queue.getQueueContentsAndEmptyQueue();
        // Nothing is sent when the drain yields null or an empty list.
        if (items != null && !items.isEmpty()) {
            resendDataOnShutdown(items);
        }
        dataSendMonitor.notifyWorkSummary();
        LOG.info("Stopped sending {}", itemName);
    }

    /**
     * Sends what is left for the ended execution and reports errors that were not recovered.
     */
    public void onExecutionEnded(String testStage) {
        // Waits on execute's lock. The error report comes after the final send, so it covers that
        // send's failures too.
        execute();
        dataSendMonitor.notifyErrorsOnEndExecution(testStage);
    }

    @Override
    public void onConfigurationChanged(C configuration) {
        LOG.debug("Configuration of the {} sender was updated", itemName);
    }

    /**
     * Puts the failed batch back (or drops it when the queue is full), reports the failure and ends
     * the current round.
     */
    protected void handleSendFailure(List<T> items) {
        // Loss is reported only when the batch could not be put back and the queue is full.
        boolean requeued = queue.requeueMessages(items);
        dataSendMonitor.notifyCurrentError(!requeued && queue.isQueueFull());
        // Always throws, so nothing after a call runs. execute catches it and ends the round.
        throw new SendRoundEndedException();
    }

    protected Q getQueue() {
        return queue;
    }

    protected P getServiceProxy() {
        return serviceProxy;
    }

    protected QueueDataSendMonitor getDataSendMonitor() {
        return dataSendMonitor;
    }

    private static class SendRoundEndedException extends RuntimeException {
        SendRoundEndedException() {
            // No message, cause, suppression or stack trace: it only steers control flow and is
            // thrown on every failed batch.
            super(null, null, false, false);
        }
    }
}
