/*
 * Timer variant whose scheduler is given a one-second shutdown wait at construction, and whose
 * stop calls the scheduler's stopNow instead of the inherited stop.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.TimeUnit;

/**
 * 
 * Extension of TimeoutTimer. On stop - waits 1 second and stops.
 *
 */
public abstract class FastShutdownTimeoutTimer extends TimeoutTimer {

    private static final int TIMER_SHUTDOWN_AWAIT_SEC = 1;

    public FastShutdownTimeoutTimer(int expirationSecs) {
        this(expirationSecs, TimeUnit.SECONDS);
    }

    public FastShutdownTimeoutTimer(int expirationSecs, TimeUnit units) {
        super(expirationSecs, units);
        // Runs after super, so the scheduler built by the parent already exists.
        getScheduler().setShutdownAwaitSecs(TIMER_SHUTDOWN_AWAIT_SEC);
    }

    @Override
    public void stop() {
        getScheduler().stopNow();
    }
}
