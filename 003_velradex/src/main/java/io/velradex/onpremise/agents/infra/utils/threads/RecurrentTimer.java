package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.onpremise.agents.infra.interfaces.Cancelable;
import io.velradex.onpremise.agents.infra.interfaces.Reloadable;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Recurrent task - wrapper for TaskScheduler.
 * Starting an already started timer only warns; starting after stop is refused with a warning.
 * Cancel allows the timer to be started again.
 *
 */
public abstract class RecurrentTimer implements TaskScheduler.Task, Startable, Stoppable, Cancelable, Reloadable {
    private static Logger LOG = LogFactory.getLogger(RecurrentTimer.class);
    @Getter
    @Setter
    private TaskScheduler schedular;
    @Getter
    private boolean isStarted;
    @Getter
    @Setter
    private long intervalMillis;


    /**
     * create recurrent task instance
     *
     * @param intervalSec -  repetition task interval time in seconds
     */
    public RecurrentTimer(int intervalSec) {
        this(intervalSec, TimeUnit.SECONDS);
    }

    /**
     * create recurrent task instance
     *
     * @param interval - repetition task interval
     * @param units    - interval time factor {@link TimeUnit}, allowed minimal unit is {@link TimeUnit#MILLISECONDS}
     */
    public RecurrentTimer(int interval, TimeUnit units) {
        // Converts to milliseconds; sub-millisecond values truncate to 0 and are rejected, for
        // example 500 microseconds.
        this.intervalMillis = TimeUnit.MILLISECONDS.convert(interval, units);
        if (this.intervalMillis < 1) {
            throw new IllegalArgumentException("minimal timeunit - MILLISECONDS");
        }
        // getName() is called on the subclass before its constructor body has run, so it must not
        // depend on subclass fields.
        this.schedular = new TaskScheduler(getName());
    }

    /**
     * starts repetition scheduled task.
     * if task is already started or the scheduler is stopping - warn
     */
    @Override
    public synchronized void start() {
        // Once stop() has been called, the scheduler cannot be reused, so starting again only logs
        // a warning.
        if (schedular.isStopping()) {
            LOG.warn("Timer {} could not be started after stop", getName());
            return;
        }
        if (!this.isStarted) {
            this.isStarted = true;
            this.schedular.assignTaskForRepeatedExecution(this, getIntervalMillis());
            LOG.info("Started timer '{}' with intervalMillis {}", getName(), intervalMillis);
        } else {
            LOG.warn("Timer {} already started", getName());
        }
    }

    /**
     * stops the scheduler; the timer cannot be started again afterwards
     */
    @Override
    public synchronized void stop() {
        // Clearing the flag does not allow a restart, because the stopping scheduler refuses it in
        // start().
        this.isStarted = false;
        schedular.stop();
    }

    /**
     * cancel without stopping - can allow restart task
     */
    @Override
    public synchronized void cancel() {
        isStarted = false;
        // Cancels the scheduled task but keeps the scheduler usable, so start() can schedule
        // again.
        schedular.cancelTask();
    }

    /**
     * reload calls cancel -> start
     */
    @Override
    public synchronized void reload() {
        // Order matters: start() is a no-op while isStarted is true, so cancel must clear it
        // first.
        cancel();
        start();
    }


    /**
     * change interval time and reload
     *
     * @param interval - repetition task interval
     * @param timeUnit - time unit of the interval
     */
    public synchronized void updateIntervalAndReload(int interval, TimeUnit timeUnit) {
        // The new interval skips the constructor's minimum check, so zero or negative values reach
        // the scheduler.
        setIntervalMillis(timeUnit.toMillis(interval));
        reload();
    }

    /**
     * change interval time and reload
     *
     * @param intervalMs - repetition task interval in milliseconds
     */
    public synchronized void updateIntervalMsAndReload(int intervalMs) {
        updateIntervalAndReload(intervalMs, TimeUnit.MILLISECONDS);
    }

}
