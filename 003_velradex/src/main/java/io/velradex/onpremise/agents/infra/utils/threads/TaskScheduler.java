/*
 * Runs one named task at a time on a scheduled executor, either once after a delay or repeatedly.
 * Each run is queued as a one-shot job, and when the task returns, that job schedules the next
 * run. The interval is therefore counted from the end of one run to the start of the next. The
 * task and its future are guarded by the instance lock and replaced by assign, cancel and stop. A
 * run reschedules or clears only while its own future is still the current one, and stop blocks
 * new runs for good and shuts the executor down.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

public class TaskScheduler {

    /**
     * Interval used for one-shot assignments; any interval of zero or less makes the run clear the
     * assignment instead of rescheduling.
     */
    private static long SINGLE_EXEC_TASK_INTERVAL = -1;
    private static Logger LOG = LogFactory.getLogger(TaskScheduler.class);

    /**
     * Upper bound in seconds on how long stop blocks waiting for the executor to terminate after
     * shutting it down.
     */
    @Setter
    private int shutdownAwaitSecs = 60;

    @Getter
    private ScheduledExecutorService scheduledExecutor;

    /**
     * Set by stop and never cleared; volatile because queued runs read it on the executor thread
     * without taking the lock.
     */
    @Getter
    private volatile boolean isStopping = false;

    /**
     * Future of the pending or running job; set with task and cleared with it, so the two are both
     * null or both non-null.
     */
    private ScheduledFuture<?> taskFutureExecution = null;
    private Task task = null;

    /**
     * Example: 5 seconds gives 5000.
     */
    public static long toMillis(long intervalSec) {
        return intervalSec * 1000;
    }

    /**
     * The scheduler uses the name only in its log messages.
     */
    public interface Task extends Runnable {
        public String getName();
    }

    /**
     * Creates its own single-thread daemon executor whose thread is named threadPoolName.
     */
    public TaskScheduler(String threadPoolName) {
        this(createScheduledExecutorThread(threadPoolName));
    }

    /**
     * The executor is used as given, and stop shuts it down, so afterwards it accepts no new work
     * from anyone holding it.
     */
    public TaskScheduler(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    public TaskScheduler(ScheduledExecutorService scheduledExecutor, int shutdownAwaitSecs) {
        this(scheduledExecutor);
        this.shutdownAwaitSecs = shutdownAwaitSecs;
    }

    /**
     * A one-shot task reports false once its run has finished and cleared the fields.
     */
    public synchronized boolean hasTaskAssigned() {
        return (taskFutureExecution != null && task != null);
    }

    /**
     * Replaces any current assignment. After stop nothing is scheduled, though this debug line is
     * still logged.
     */
    public void assignTaskForOneExecution(Task task, long delayMS) {
        assignTask(task, delayMS, SINGLE_EXEC_TASK_INTERVAL);
        LOG.debug("Task '{}' will run in {} millis", task.getName(), delayMS);
    }

    /**
     * The same value serves as the first delay and as the gap between runs.
     */
    public void assignTaskForRepeatedExecution(Task task, long delayAndIntervalMS) {
        assignTaskForRepeatedExecution(task, delayAndIntervalMS, delayAndIntervalMS);
    }

    /**
     * Example: delayMS 10 and intervalMS 100 give a first run at about 10 ms, then each later run
     * about 100 ms after the previous one returns.
     */
    public void assignTaskForRepeatedExecution(Task task, long delayMS, long intervalMS) {
        assignTask(task, delayMS, intervalMS);
        LOG.debug("Task '{}' will run periodically with interval={} millis, first execution delay={} millis", task.getName(), intervalMS, delayMS);
    }

    /**
     * Cancels with interruption, so a running task may be interrupted; clearing the fields also
     * stops that run from scheduling a successor.
     */
    public synchronized void cancelTask() {
        cancelTaskInternal(true);
    }

    /**
     * A task already running is not interrupted and may finish within the shutdown wait; stopNow
     * interrupts it instead.
     */
    public void stop() {
        stopTaskInternal(false);
    }

    public void stopNow() {
        stopTaskInternal(true);
    }

    private void stopTaskInternal(boolean mayInterruptIfRunning) {
        // The flag is set first so that runs already queued or in progress return or stop before
        // the executor shuts down. The lock is not held while waiting for the executor, so a run
        // in progress can finish.
        isStopping = true;
        synchronized (this) {
            cancelTaskInternal(mayInterruptIfRunning);
        }
        shutdown();
        LOG.debug("Schedular was stopped");
    }

    /**
     * Caller must hold the lock; does nothing when no task is assigned.
     */
    private void cancelTaskInternal(boolean mayInterruptIfRunning) {
        if (taskFutureExecution != null) {
            taskFutureExecution.cancel(mayInterruptIfRunning);
            LOG.debug("Task '{}' was cancelled (interrupt flag={})", task.getName(), mayInterruptIfRunning);
            clearTask();
        }
    }

    /**
     * The previous assignment is cancelled without interruption before the new one is scheduled,
     * so at most one task is assigned at a time.
     */
    private synchronized void assignTask(Task task, long delayMS, long intervalMS) {
        cancelTaskInternal(false);
        scheduleTask(task, delayMS, intervalMS);
    }

    /**
     * Called only with the lock held, either from assignTask or from a run's synchronized block.
     */
    private void scheduleTask(final Task task, final long delayMS, final long intervalMS) {
        if (isStopping) {
            return;
        }

        this.task = task;
        // Holds this run's own future. It is filled right after schedule returns while the caller
        // still holds the lock, so the run's synchronized block cannot read it before it is set.
        final ScheduledFuture<?>[] current = new ScheduledFuture<?>[1];
        taskFutureExecution = scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    LogFactory.getLogManager().setThreadContext();
                    if (isStopping) {
                        return;
                    }
                    task.run();
                } catch (Throwable e) {
                    LOG.error("Exception occured on task execution:", e);
                }

                synchronized (TaskScheduler.this) {
                    // A cancel or a newer assignment replaced this run's future; leave the fields as they are
                    if (taskFutureExecution != current[0]) {
                        return;
                    }
                    // Positive interval means a repeated task: schedule the next run while still assigned
                    if (intervalMS > 0) {
                        tryScheduleNextIteration(task, delayMS, intervalMS);
                    } else {
                        clearTask();
                    }
                }
            }
        }, delayMS, TimeUnit.MILLISECONDS);
        current[0] = taskFutureExecution;

    }

    /**
     * hasTaskAssigned re-enters the lock the calling run already holds; later runs use intervalMS
     * as their delay, so delayMS applies only to the first.
     */
    private void tryScheduleNextIteration(Task task, long delayMS, long intervalMS) {
        if (hasTaskAssigned()) {
            scheduleTask(task, intervalMS, intervalMS);
        }
    }

    /**
     * Returns after at most shutdownAwaitSecs even if the executor has not terminated; an
     * interrupt during the wait is rethrown unchecked.
     */
    private void shutdown() {
        try {
            LogFactory.getLogManager().setThreadContext();
            scheduledExecutor.shutdown();
            scheduledExecutor.awaitTermination(shutdownAwaitSecs, TimeUnit.SECONDS);
            LOG.debug("Shutdown done");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Caller must hold the lock.
     */
    private void clearTask() {
        this.taskFutureExecution = null;
        this.task = null;
    }

    /**
     * A single thread means runs never overlap, and the daemon flag keeps it from holding the JVM
     * open.
     */
    private static ScheduledExecutorService createScheduledExecutorThread(final String threadPoolName) {
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName(threadPoolName);
                thread.setDaemon(true);
                return thread;
            }
        });

        return scheduledExecutorService;
    }
}
