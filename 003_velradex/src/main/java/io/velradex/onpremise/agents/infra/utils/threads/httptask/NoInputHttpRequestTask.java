package io.velradex.onpremise.agents.infra.utils.threads.httptask;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Runs its sender's request once on a background daemon thread (named by {@link #getName()}),
 * awaitMsecs after {@link #start()}. Starts made while a run is pending add nothing; a start made
 * while the request is being sent schedules one more run, so a sender can reschedule itself.
 */
public abstract class NoInputHttpRequestTask<T extends NoInputScheduledHttpRequestSender> implements TaskScheduler.Task {

    private static final Logger LOG = LogFactory.getLogger(NoInputHttpRequestTask.class);

    public static final int DEFAULT_AWAIT_MSECS = 100;

    private final T sender;
    private final int awaitMsecs;
    private TaskScheduler scheduler;
    private boolean pending;

    public NoInputHttpRequestTask(T sender) {
        this(sender, DEFAULT_AWAIT_MSECS);
    }

    public NoInputHttpRequestTask(T sender, int awaitMsecs) {
        this.sender = sender;
        this.awaitMsecs = awaitMsecs;
    }

    /**
     * Synchronized together with the block in run(), so pending is read and cleared under the same
     * lock.
     */
    public synchronized void start() {
        if (pending) {
            return;
        }
        // Created on the first start and named after the task, then reused by every later start.
        if (scheduler == null) {
            scheduler = new TaskScheduler(getName());
        }
        pending = true;
        scheduler.assignTaskForOneExecution(this, awaitMsecs);
    }

    @Override
    public void run() {
        synchronized (this) {
            // Cleared before the request is sent, so a start() made from inside sendRequest
            // schedules another run instead of being ignored.
            pending = false;
        }
        try {
            sender.sendRequest(InputArgs.NoInputArgs.INSTANCE);
        } catch (Exception e) {
            LOG.error("Task '{}' failed to send its request", getName(), e);
        }
    }
}
