/*
 * Collects agent events in a buffer and sends them to the event service in batches, driven by a
 * repeating task on a TaskScheduler. The buffer is shared state guarded by the instance lock.
 * addEvent starts the repeating task the first time it finds none assigned. Each run drains the
 * buffer, passes the events through the registered aggregators and posts one request. Urgent
 * events cancel the task and either send on the calling thread (shutdown) or reschedule with zero
 * delay. Build-end, build-tag, module-dependency and cached-skipped requests skip the buffer and
 * go straight to the proxy.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * This class is dispatcher of the agent events.
 * The primary goal of this class is to send the agent events to the event-service.
 */
public class AgentEventsDispatcher implements TaskScheduler.Task {
    private static final Logger LOG = LogFactory.getLogger(AgentEventsDispatcher.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final String AGENT_EVENTS = "agent-events";
    /**
     * 10 * 1000 = 10,000 ms; used as both the first delay and the repeat period for normal events.
     */
    static final int EVENTS_INTERVAL_MSECS = 10 * 1000;
    /**
     * Initial delay for urgent sends, so the next run starts right away instead of after a full
     * interval.
     */
    private static final int ZERO = 0;
    /**
     * Only touched inside synchronized methods; sendEvents empties it each run rather than
     * replacing it.
     */
    private List<AgentEvent> eventsBuffer = new ArrayList<>();
    private String agentId;
    private AgentDescriptor agentDescriptor;
    private final AgentEventServiceHandler eventServiceProxy;
    private final TaskScheduler taskScheduler;
    private EndOfBuildSend endOfBuildSend = new EndOfBuildSend();
    private int timerInterval = EVENTS_INTERVAL_MSECS;
    /**
     * Set by stop and read only in addEvent, so after stop new events are still buffered but no
     * timer is started for them.
     */
    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    /**
     * LinkedHashSet keeps registration order, which decides which aggregator is offered an event
     * first and the order of their output; registering an equal aggregator twice has no effect.
     */
    private Set<AgentEventAggregator<AgentEvent, AgentEvent>> agentEventAggregators = new LinkedHashSet<>();

    public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor,
                                 AgentEventServiceHandler eventServiceProxy, TaskScheduler taskScheduler) {
        this.agentId = agentId;
        this.agentDescriptor = agentDescriptor;
        this.taskScheduler = taskScheduler;
        this.eventServiceProxy = eventServiceProxy;
    }

    public AgentEventsDispatcher(String agentId, AgentDescriptor agentDescriptor,
                                 AgentEventServiceHandler eventServiceProxy) {
        // Convenience form that creates its own scheduler named "agent-events".
        this(agentId, agentDescriptor, eventServiceProxy, new TaskScheduler(AGENT_EVENTS));
    }

    public void sendStartEvent(AgentStartedEvent agentStartEvent) {
        LOG.info("Handling agentStart ...");
        // false means the event is not sent on this thread: the timer is restarted with zero delay
        // and the scheduler sends it.
        handleUrgentEvent(agentStartEvent, false);
    }

    public void sendShutdownEvent(PingDataEvents.AgentShutdownEvent agentShutdownEvent) {
        LOG.info("Handling agentShutdown ...");
        // true means the buffer, including this event, is sent on the calling thread before the
        // method returns.
        handleUrgentEvent(agentShutdownEvent, true);
    }

    /**
     * Stops the scheduler before raising the flag; events still in the buffer are not sent by this
     * method.
     */
    public void stop() {
        taskScheduler.stop();
        isShuttingDown.set(true);
    }

    public synchronized void addEvent(AgentEvent event) {
        eventsBuffer.add(event);
        // Schedules only when no task is assigned, so a steady stream of events does not keep
        // resetting the timer; the first event of a quiet period waits the full interval (10 s)
        // before the first send.
        if (!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()) {
            scheduleSend(timerInterval, timerInterval);
            LOG.info("Timer scheduled ");
        }
    }

    /**
     * Synchronized on the same lock as sendEvents, so a build-end send never overlaps a batch
     * send; returns false when the proxy throws.
     */
    public synchronized boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
        return endOfBuildSend.execute(eventServiceProxy, endBuildRequest);
    }

    @Override
    public String getName() {
        return AGENT_EVENTS;
    }

    @Override
    public void run() {
        sendEvents();
    }

    public synchronized void handleUrgentEvent(AgentEvent event, boolean shutdown) {
        eventsBuffer.add(event);
        // Runs while holding the lock, so in the shutdown case the send happens before any other
        // thread can add events.
        sendImmedaitely(shutdown);
    }

    protected void sendImmedaitely(boolean shutdown) {
        // Cancels the current repeating task first so that the following reschedule replaces it;
        // in the shutdown case the timer is left cancelled.
        taskScheduler.cancelTask();
        if (shutdown) {
            sendEvents();
        } else {
            // Zero delay, then repeats every interval, so the regular timer keeps running after
            // the urgent send.
            scheduleSend(ZERO, timerInterval);
        }
    }

    public void sendModuleDependencies(String buildSessionId, ModuleDependenciesRequest moduleDependenciesRequest) {
        // Exceptions from the proxy are logged to the console and swallowed; callers get no
        // result.
        try {
            boolean result = eventServiceProxy.sendModuleDependencies(buildSessionId, moduleDependenciesRequest);
            CONSOLE_LOG.info("Module dependencies {}", result ? "was sent successfully" : "sending failed");
        }
        catch(Exception e) {
            CONSOLE_LOG.error("Failed to sendModuleDependencies due to exception", e);
        }
    }

    public void sendBuildTag(String buildSessionId, String buildTagCategory, String buildTagValue) {
        // Unlike the other direct sends this has no try/catch, so a proxy exception reaches the
        // caller.
        boolean result = eventServiceProxy.sendBuildTag(buildSessionId, buildTagCategory, buildTagValue);
        CONSOLE_LOG.info("Build tag '{}' '{}' {}", buildTagCategory, buildTagValue, result ? "was sent successfully" : "sending failed");
    }

    /**
     * Returns the proxy's result unchanged, or ERROR when the proxy throws.
     */
    public CacheSkippedResult sendBuildCachedSkipped(String buildSessionId, String moduleName, BuildCachedRequest buildCachedRequest) {
        try {
            CacheSkippedResult result = eventServiceProxy.sendBuildCachedSkipped(buildSessionId, moduleName, buildCachedRequest);
            CONSOLE_LOG.info("Send build cached-skipped for module {} {} (result: {})", moduleName,
                    CacheSkippedResult.SUCCESS == result ? "was sent successfully" : "sending failed", result);
            return result;
        }
        catch(Exception e) {
            CONSOLE_LOG.error("Failed to sendBuildCachedSkipped for module {} due to exception", moduleName, e);
            return CacheSkippedResult.ERROR;
        }
    }

    protected synchronized void sendEvents() {
        // The buffer is copied and cleared before aggregation and sending, so the buffer is
        // already empty when the request is built.
        List<AgentEvent> eventsToSend = new ArrayList<>(eventsBuffer);
        eventsBuffer.clear();
        List<AgentEvent> aggregateEvents = aggregateEvents(eventsToSend);
        // A tick with no buffered events and no aggregator output posts nothing.
        if (!aggregateEvents.isEmpty()) {
            LOG.info("Sending {} accumulated events ...", aggregateEvents.size());
            // Each request carries this dispatcher's agent id and descriptor along with the batch.
            AgentEventRequest request = new AgentEventRequest(new AgentInputRequests.AgentIdRequest(this.agentId, this.agentDescriptor), aggregateEvents);
            eventServiceProxy.sendAgentEvents(agentDescriptor.getAgentType(), request);
        }
    }

    protected void scheduleSend(int delayMS, int interval) {
        // Waits delayMS, then repeats every interval ms with this dispatcher as the task.
        taskScheduler.assignTaskForRepeatedExecution(this,
                delayMS,
                interval);
    }

    public void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> agentEventAggregator) {
         // Unchecked cast so aggregators of any event subtypes fit one set; whether an event
         // matches is left to each aggregator's addEvent.
         agentEventAggregators.add((AgentEventAggregator<AgentEvent, AgentEvent>) agentEventAggregator);
    }

    private boolean addEventForAggregation(AgentEvent agentEvent) {
         // The first aggregator whose addEvent returns true takes the event, and later aggregators
         // never see it; with no aggregators this returns false.
         for (AgentEventAggregator<AgentEvent, AgentEvent> agentEventAggregator : agentEventAggregators) {
             if (agentEventAggregator.addEvent(agentEvent)) {
                 return true;
             }
         }
         return false;
    }

    /**
     * Example: events [A, B, C] where one aggregator accepts B give [A, C] followed by that
     * aggregator's aggregate() output. Events no aggregator takes keep their original order;
     * aggregator output follows in registration order.
     */
    private List<AgentEvent> aggregateEvents(List<AgentEvent> agentEvents) {
        List<AgentEvent> aggregatedEvents = new ArrayList<>();
        for (AgentEvent agentEvent : agentEvents) {
            if(!addEventForAggregation(agentEvent)) {
                aggregatedEvents.add(agentEvent);
            }
        }

        // aggregate() is called on every registered aggregator on every run, including ones that
        // took no events this round.
        agentEventAggregators.forEach(aggregator ->  aggregatedEvents.addAll(aggregator.aggregate()));

        return aggregatedEvents;
    }

    public static class EndOfBuildSend {
        /**
         * Returns the proxy result, or false when it throws; either way the outcome is only
         * logged.
         */
        public boolean execute(AgentEventServiceHandler eventServiceProxy, EndBuildEventRequest endBuildRequest) {
            boolean result = false;
            try {
                result = eventServiceProxy.sendBuildEndEvent(endBuildRequest);
                LOG.info("{} event {}", EventTypes.buildEnd, result ? " was sent successfully" : " send failed");
            } catch (Exception e) {
                LOG.info("failed to sent '{}' event due to error '{}'", EventTypes.buildEnd, toStringError(e));
            }
            return result;
        }

        private String toStringError(Exception e) {
            // Falls back to the exception class name when the message is null or empty.
            if (StringUtils.isNotEmpty(e.getMessage())) {
                return e.getMessage();
            } else {
                return e.getClass().getName();
            }
        }
    }
}
