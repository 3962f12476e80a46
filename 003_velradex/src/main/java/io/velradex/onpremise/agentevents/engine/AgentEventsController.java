/*
 * Holds the agent id, descriptor, events dispatcher and time-clock dispatcher, and gives the agent
 * one place to report to the event service. Nothing is sent until init has set the dispatcher.
 * Each send first checks for it and drops the event with a debug log otherwise. The message
 * helpers turn a level and text into the matching event type, stamped with the time clock, and
 * hand it to sendEvent for the dispatcher to buffer. sendStartEvent may start a repeating ping
 * task, and stop cancels that task and the dispatcher.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.engine.builders.AgentStartInfoBuilder;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.SendCockpitEventsRequestEvent;
import io.velradex.onpremise.agents.events.internal.SendPingRequestEvent;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The agent's single entry to the event service: start and shutdown go out at once, everything
 * else is batched by the AgentEventsDispatcher. Agents that send pings report one every
 * PING_INTERVAL_MSECS from the start event on.
 */
public class AgentEventsController {

    private static final Logger LOG = LogFactory.getLogger(AgentEventsController.class);
    /**
     * 60 * 1000 ms is one minute between pings.
     */
    static final int PING_INTERVAL_MSECS = 60 * 1000;
    private static final String AGENT_PING = "agent-ping";

    /**
     * Only ERROR and WARNING have their own event types, and INFO falls into the generic message
     * event.
     */
    public enum NotifMsgLevel {
        INFO,
        WARNING,
        ERROR
    }

    @Getter
    private String agentId;
    private AgentDescriptor agentDescriptor;
    @Getter
    private TimeClockDispatcher timeClockDispatcher;
    private AgentEventsDispatcher eventsDispatcher;
    private TaskScheduler pingScheduler;

    public AgentEventsController(AgentDescriptor agentDescriptor, SLAgentConfiguration configuration) {
        // The public constructor initializes at once from the configuration's token, server and
        // proxy.
        init(agentDescriptor, configuration.getToken(), configuration.getServer(), configuration.getProxy());
    }

    /**
     * For subclasses that learn the agent and its server later: events sent before init are
     * dropped.
     */
    protected AgentEventsController() {
    }

    protected void init(AgentDescriptor agentDescriptor, String token, String server, String proxy) {
        // The same id is given to the events dispatcher and the time-clock dispatcher.
        String id = AgentId.getAgentId();
        init(id, agentDescriptor,
                new AgentEventsDispatcher(id, agentDescriptor, new AgentEventServiceHandler(token, server, proxy)),
                TimeClockDispatcher.getInstance(id, new TimeClockServiceHandler(token, server, proxy)));
    }

    /**
     * Sets all four fields together under the lock. This is the only place the fields are
     * assigned, apart from the ping scheduler.
     */
    synchronized void init(String agentId, AgentDescriptor agentDescriptor, AgentEventsDispatcher eventsDispatcher,
                           TimeClockDispatcher timeClockDispatcher) {
        this.agentId = agentId;
        this.agentDescriptor = agentDescriptor;
        this.eventsDispatcher = eventsDispatcher;
        this.timeClockDispatcher = timeClockDispatcher;
    }

    protected AgentEventsDispatcher getEventsDispatcher() {
        return eventsDispatcher;
    }

    /**
     * Sends the agent-started event at once, with the machine, Java and CI data and a copy of the
     * given configuration (token values truncated). toolInfo may be null.
     */
    public void sendStartEvent(Map<String, String> configProperties, AgentStartInfo.ToolInfo toolInfo) {
        if (!isInitialized()) {
            return;
        }
        AgentInputRequests.AgentStartRequest startRequest = new AgentInputRequests.AgentStartRequest(
                agentId, agentDescriptor, false, null, configProperties != null ? new HashMap<>(configProperties) : null, toolInfo);
        AgentStartInfo startInfo = AgentStartInfoBuilder.buildAgentStartInfo(startRequest);
        eventsDispatcher.sendStartEvent(new AgentStartedEvent(startInfo, getTimeClock()));
        // Pinging begins only after the start event has gone out, and only for descriptors that
        // send pings.
        if (agentDescriptor.isSendsPing()) {
            startPing();
        }
    }

    /**
     * Sends the shutdown event together with everything still buffered, on the caller's thread.
     */
    public void sendShutdownEvent() {
        if (!isInitialized()) {
            return;
        }
        eventsDispatcher.sendShutdownEvent(new PingDataEvents.AgentShutdownEvent(agentDescriptor.getLabId(), false, getTimeClock()));
    }

    /**
     * Stops pinging and the periodic sends; events still buffered are not sent.
     */
    public synchronized void stop() {
        // Clearing the field lets a later sendStartEvent create a fresh ping scheduler.
        if (pingScheduler != null) {
            pingScheduler.stop();
            pingScheduler = null;
        }
        // eventsDispatcher is kept after stop, so isInitialized still returns true and later
        // events are still handed to it.
        if (eventsDispatcher != null) {
            eventsDispatcher.stop();
        }
    }

    public void sendEvent(AgentEvent event) {
        if (isInitialized()) {
            eventsDispatcher.addEvent(event);
        }
    }

    public void sendMessage(NotifMsgLevel level, String message) {
        // The time is read before the level switch and before the initialization check in
        // sendEvent, so it is taken even when the event is dropped.
        long time = getTimeClock();
        // A null level makes the enum switch throw NullPointerException before any event is built.
        switch (level) {
            case ERROR:
                sendEvent(new StringDataEvents.GenericErrorEvent(message, time));
                break;
            case WARNING:
                sendEvent(new StringDataEvents.GenericWarningEvent(message, time));
                break;
            default:
                sendEvent(new StringDataEvents.GenericMessageEvent(message, time));
        }
    }

    /**
     * Messages meant for the vendor's support rather than the customer.
     */
    public void sendSuperUserMessage(NotifMsgLevel level, String message) {
        long time = getTimeClock();
        switch (level) {
            case ERROR:
                sendEvent(new StringDataEvents.GenericErrorSuperUserEvent(message, time));
                break;
            case WARNING:
                sendEvent(new StringDataEvents.GenericWarningSuperUserEvent(message, time));
                break;
            default:
                sendEvent(new StringDataEvents.GenericMessageSuperUserEvent(message, time));
        }
    }

    public void sendExceptionMessage(NotifMsgLevel level, Class<?> scope, String message, Throwable exception) {
        // For example, scope a.b.Foo, message "read failed" and an IOException "x" give "a.b.Foo:
        // read failed, error: java.io.IOException: x".
        sendMessage(level, toExceptionMessage(scope, message, exception));
    }

    public void sendSuperUserExceptionMessage(NotifMsgLevel level, Class<?> scope, String message, Throwable exception) {
        sendSuperUserMessage(level, toExceptionMessage(scope, message, exception));
    }

    /**
     * Returns false when the controller is not initialized or the call failed.
     */
    public boolean sendBuildEndEvent(EndBuildEventRequest endBuildEventRequest) {
        // The && short-circuits, so an uninitialized controller never touches a dispatcher and
        // returns false.
        return isInitialized() && eventsDispatcher.sendBuildEndEvent(endBuildEventRequest);
    }

    public void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> aggregator) {
        if (isInitialized()) {
            eventsDispatcher.registerAgentEventAggregator(aggregator);
        }
    }

    /**
     * Lets in-process requests (e.g. at the end of an AWS Lambda invocation) ask for a ping or for
     * the buffered events to be sent now, on the requesting thread.
     */
    public void initAgentInternalNotifier(AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // sendPing checks initialization itself, so this listener can be registered before init
        // without failing.
        agentInternalEventsNotifier.addActionListener(SendPingRequestEvent.class, this::sendPing);
        agentInternalEventsNotifier.addActionListener(SendCockpitEventsRequestEvent.class, () -> {
            if (isInitialized()) {
                // The flush runs on the thread that raised the request, not on a scheduler thread.
                eventsDispatcher.sendImmedaitely(true);
            }
        });
    }

    private void sendPing() {
        if (isInitialized()) {
            sendEvent(new PingDataEvents.PingDataEvent(agentDescriptor.getLabId(), false, getTimeClock()));
        }
    }

    private synchronized void startPing() {
        // Being synchronized with stop, this guard keeps repeated start events from creating a
        // second ping scheduler.
        if (pingScheduler != null) {
            return;
        }
        // AGENT_PING names both the scheduler and its task.
        pingScheduler = new TaskScheduler(AGENT_PING);
        pingScheduler.assignTaskForRepeatedExecution(new TaskScheduler.Task() {
            @Override
            public String getName() {
                return AGENT_PING;
            }

            @Override
            public void run() {
                sendPing();
            }
        }, PING_INTERVAL_MSECS);
    }

    private long getTimeClock() {
        // System time is the fallback when there is no time-clock dispatcher, e.g. before a
        // subclass calls init.
        return timeClockDispatcher != null ? timeClockDispatcher.getTimeClock() : System.currentTimeMillis();
    }

    private boolean isInitialized() {
        // Only eventsDispatcher is checked, and init sets it together with the descriptor and
        // clock, so a non-null dispatcher implies the others are set too.
        if (eventsDispatcher == null) {
            LOG.debug("Events controller is not initialized, event dropped");
            return false;
        }
        return true;
    }

    private static String toExceptionMessage(Class<?> scope, String message, Throwable exception) {
        // A null scope leaves the prefix empty, giving ": message, error: ..."; the exception is
        // rendered by its toString.
        return String.format("%s: %s, error: %s", scope != null ? scope.getName() : "", message, exception);
    }
}
