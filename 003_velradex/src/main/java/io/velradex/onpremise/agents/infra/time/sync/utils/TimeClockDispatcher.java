package io.velradex.onpremise.agents.infra.time.sync.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The agent's clock, kept in line with the server's: the offset between the two is measured on a
 * background daemon thread right away and then every sync interval, and stays 0 until the first
 * measurement succeeds (or when sync is disabled). One dispatcher per agent id: later calls to
 * {@link #getInstance} return the first one and ignore their handler.
 */
public class TimeClockDispatcher {

    private static final Logger LOG = LogFactory.getLogger(TimeClockDispatcher.class);
    /**
     * Keyed by String.valueOf(agentId), so every null agent id shares the one entry "null".
     */
    private static final Map<String, TimeClockDispatcher> INSTANCES = new ConcurrentHashMap<>();

    private final TimeClockServiceHandler timeClockServiceHandler;
    /**
     * Volatile because the scheduler thread writes it while other threads read it.
     */
    private volatile long offsetMs;
    /**
     * Stays null when sync is disabled at start.
     */
    private TaskScheduler scheduler;

    public static TimeClockDispatcher getInstance(String agentId, TimeClockServiceHandler timeClockServiceHandler) {
        // start() runs inside computeIfAbsent, so each agent id schedules only one sync task.
        return INSTANCES.computeIfAbsent(String.valueOf(agentId), id -> {
            TimeClockDispatcher dispatcher = new TimeClockDispatcher(timeClockServiceHandler);
            dispatcher.start();
            return dispatcher;
        });
    }

    TimeClockDispatcher(TimeClockServiceHandler timeClockServiceHandler) {
        this.timeClockServiceHandler = timeClockServiceHandler;
    }

    /** Server time minus local time, in milliseconds. */
    public long getOffsetMs() {
        return offsetMs;
    }

    /** The current time in milliseconds, by the server's clock. */
    public long getTimeClock() {
        return System.currentTimeMillis() + offsetMs;
    }

    private void start() {
        if (timeClockServiceHandler == null || !timeClockServiceHandler.isEnabled()) {
            LOG.info("Time sync is disabled");
            return;
        }
        scheduler = new TaskScheduler("sl-time-sync");
        // The interval is at least 1 second: 0 or -5 both give 1 second.
        long intervalMs = TaskScheduler.toMillis(Math.max(1, timeClockServiceHandler.getTimeSyncIntervalSec()));
        scheduler.assignTaskForRepeatedExecution(new TaskScheduler.Task() {
            @Override
            public String getName() {
                return "time-sync";
            }

            @Override
            public void run() {
                sync();
            }
        }, 0, intervalMs);
    }

    /**
     * Measures the offset against the middle of the request's round trip.
     */
    boolean sync() {
        // Disabling sync later stops the measurements but keeps the last offset.
        if (!timeClockServiceHandler.isEnabled()) {
            return false;
        }
        long sentAt = System.currentTimeMillis();
        Long serverTime = timeClockServiceHandler.getServerTimeMs();
        long receivedAt = System.currentTimeMillis();
        // A failed read keeps the previous offset, or 0 if no measurement has succeeded yet.
        if (serverTime == null) {
            return false;
        }
        // For example, sent at 1000, received at 1200, server time 5000: the midpoint is 1100, so
        // the offset is 3900.
        offsetMs = serverTime - (sentAt + receivedAt) / 2;
        LOG.info("Time offset from the server: {} ms", offsetMs);
        return true;
    }
}
