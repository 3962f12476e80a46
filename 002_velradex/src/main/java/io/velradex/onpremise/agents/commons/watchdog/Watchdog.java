/*
 * Wraps a TaskScheduler that calls run repeatedly on its own thread; handlers added through
 * addOnDoWorkHandler are merged by FunctionsChain into one Procedure, which each run executes.
 */
package io.velradex.onpremise.agents.commons.watchdog;

import io.velradex.onpremise.agents.commons.functions.FunctionsChain;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Runs its work handlers on its own thread, after a start delay and then every interval, until stopped.
 * A failing handler is logged and does not stop the next runs.
 */
public class Watchdog implements TaskScheduler.Task {
    private static final Logger LOG = LogFactory.getLogger(Watchdog.class);

    private final String name;
    private final long startDelayMS;
    private final long intervalMS;
    private final TaskScheduler scheduler;
    /**
     * Volatile so the scheduler thread sees a chain published from another thread; run reads it
     * without a lock, while writers synchronize so two concurrent additions cannot lose a handler.
     */
    private volatile Procedure onDoWork;

    public Watchdog(String name, long startDelayMS, long intervalMS) {
        this.name = name;
        this.startDelayMS = startDelayMS;
        this.intervalMS = intervalMS;
        this.scheduler = new TaskScheduler(name);
    }

    public synchronized void addOnDoWorkHandler(Procedure handler) {
        onDoWork = FunctionsChain.combine(onDoWork, handler);
    }

    public void start() {
        // Handlers added after start still take part, since every run reads the current chain.
        scheduler.assignTaskForRepeatedExecution(this, startDelayMS, intervalMS);
    }

    public void stop() {
        scheduler.stop();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void run() {
        // One read of the field, so a handler added during a run does not change the chain this
        // run executes.
        Procedure work = onDoWork;
        // Before any handler is added, a run does nothing.
        if (work == null) {
            return;
        }
        try {
            work.execute();
        } catch (Throwable e) {
            LOG.error("Watchdog '{}' work failed", name, e);
        }
    }
}
