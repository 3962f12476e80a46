package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.functions.FunctionsChain;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 *
 * This class supports queue of outgoing messages. The messages will be sent according to an external mechanizim -
 * the class supports way of extraction all the messages in the queue (and clean the queue). In addition, the class
 * supports enqueueing specific messages and supports put back operation in case messages were failed to send.
 *
 * The queue size is limited. When the queue reaches its max size, the queue-full handlers are notified and
 * messages aren't requeued.
 *
 * In addition, the queue supports enabled/disabled flag. This operation introduced to support queue recycling - the
 * queue object can be reused. Only when the queue is enabled, messages can be enqueued.
 */
public class OutgoingMessageQueue<T> {
    /**
     * Volatile so that enable and disable changes are seen by enqueueing threads without locking.
     */
    private volatile boolean isEnabled;
    private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();

    private SingleProcedure<Boolean> onEnabledChanged;
    private SingleProcedure<Integer> onQueueFull;

    /**
     * A negative limit means the default of 1000 is used instead (see isQueueFull).
     */
    private int maxItemsInQueue;
    private static final int MAX_ITEMS_IN_QUEUE = 1000;
    private static Logger LOG = LogFactory.getLogger(OutgoingMessageQueue.class);
    private String name; // used in log messages

    public OutgoingMessageQueue(String name) {
        this(MAX_ITEMS_IN_QUEUE, name);
    }

    public OutgoingMessageQueue(int maxItemsInQueue, String name) {
        this.maxItemsInQueue = maxItemsInQueue;
        this.name = name;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Handlers are chained, so each call adds a handler and does not replace earlier ones.
     */
    public void addOnEnabledChanged(SingleProcedure<Boolean> handler) {
        onEnabledChanged = FunctionsChain.combine(onEnabledChanged, handler);
    }

    public void addOnQueueFull(SingleProcedure<Integer> handler) {
        onQueueFull = FunctionsChain.combine(onQueueFull, handler);
    }

    public void setEnabled(boolean isEnabled) {
        // Handlers run only on a real change, so setting the same value twice notifies nobody.
        if (this.isEnabled != isEnabled) {
            this.isEnabled = isEnabled;
            if (onEnabledChanged != null) onEnabledChanged.execute(isEnabled);
        }
    }

    /**
     * The limit does not block this add: the message is added even when the queue is full, and the
     * full-queue handlers are then notified.
     */
    public boolean enqueueMessage(T message) {
        // Messages are dropped while disabled, and null messages are always rejected.
        if (!isEnabled || message == null) {
            return false;
        }

        boolean messageAdded = false;
        // Locked so the add and the size check act on the same queue state as requeue and drain.
        synchronized (queue) {
            messageAdded = queue.add(message);
            checkQueueSize();
        }

        return messageAdded;
    }

    public int getQueueSize() {
        return queue.size();
    }

    // The method's responsibility is to return messages to the queue. The method gets list of messages,
    // which should be previously not enqueued (removed). In other words, not enqueued messages. The method returns
    // failure in case of null or empty messages, full queue or queue is disabled.
    public boolean requeueMessages(List<T> messages) {
        // The full check runs before adding, so a queue one short of its limit still takes the
        // whole list and can end up above the limit.
        if (!isEnabled || messages == null || messages.size() == 0 || isQueueFull()) {
            // A null list logs differently; empty, disabled or full cases log the dropped count,
            // which may be zero.
            if (messages == null) {
                logInfoMessage("nothing to requeue: messages are 'null'");
            }
            else {
                logInfoMessage("cannot requeue messages, {} messages will be dropped", messages.size());
            }
            return false;
        }

        // This size is read outside the lock, so it can include concurrent changes.
        int queueSizeBefore = getQueueSize();
        int queueSizeAfter = queueSizeBefore;
        synchronized (queue) {
            for (T message : messages) {
                queue.add(message);
            }
            queueSizeAfter = getQueueSize();
            // Notifies full-queue handlers if this requeue reached the limit.
            checkQueueSize();
        }
        logInfoMessage("{} messages were requeued; queue size before:{}, queue size after:{}", messages.size(), queueSizeBefore, queueSizeAfter);
        return true;
    }

    public boolean isQueueFull() {
        int queueLimit = (this.maxItemsInQueue < 0 ? MAX_ITEMS_IN_QUEUE : this.maxItemsInQueue);
        // Full means size at or above the limit, so the default holds at most 1000 before it
        // counts as full.
        boolean fullQueue= getQueueSize() >= queueLimit;
        if (fullQueue) logInfoMessage("queue is full: queue size exceeds queueLimit:{}", queueLimit);
        return fullQueue;
    }

    public int getMaxItemsInQueue() {
        return maxItemsInQueue;
    }

    public void setMaxItemsInQueue(int maxItemsInQueue) {
        this.maxItemsInQueue = maxItemsInQueue;
    }

    /**
     * Draining and clearing happen under one lock, so no message added by enqueue or requeue is
     * lost between them.
     */
    public List<T> getQueueContentsAndEmptyQueue() {
        List<T> returnedItems = null;

        synchronized (queue) {
            returnedItems = cloneQueue();
            queue.clear();
        }

        logInfoMessage("queue was cleaned, {} items were extracted", returnedItems.size());
        return returnedItems;
    }

    private List<T> cloneQueue() {
        List<T> returnedItems = new ArrayList<>();

        T item = null;
        // Polls until empty. A null item means the queue is empty, since null messages are never
        // enqueued.
        do {
            item = queue.poll();
            if (item != null) returnedItems.add(item);
        }
        while(item != null);

        return returnedItems;
    }

    protected void logInfoMessage(String format, Object... arguments) {
        LOG.info("'" + name + "' - " + format, arguments);
    }

    private void checkQueueSize() {
        // Handlers fire on every add while the queue is full, not just once.
        if (isQueueFull() && onQueueFull != null) {
            onQueueFull.execute(queue.size());
        }
    }
}
