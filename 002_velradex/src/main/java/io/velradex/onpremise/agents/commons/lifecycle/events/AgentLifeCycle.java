package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentEventAggregator;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentConfigChanged;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AnonymousExecutionEvents;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ConfigChangedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringCollectionDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

import java.util.Collection;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * The life cycle of an agent as the backend sees it: every agent reports its start, its messages,
 * errors and events, and its shutdown through here to the agent-events library. Until
 * initEventController is called, events are dropped (only logged).
 */
public enum AgentLifeCycle {
    /**
     * An enum singleton. All state lives in INSTANCE, and the synchronized methods lock
     * AgentLifeCycle.class.
     */
    INSTANCE;

    private static final Logger LOG = LogFactory.getLogger(AgentLifeCycle.class);

    /**
     * Drops everything until a real controller is set.
     */
    private volatile AgentEventsController eventsController = new AgentEventsController() {
    };
    /**
     * Replaced by notifyConfigurationChange without the class lock, which is why it is volatile.
     */
    private volatile SLAgentConfiguration configuration;
    /**
     * Prevents a double start or a double shutdown. It is only written under the class lock.
     */
    private volatile boolean started;
    /**
     * Remembered so that a later start never registers a second exit hook.
     */
    private Thread shutdownHook;

    public AgentEventsController getEventsController() {
        return eventsController;
    }

    public static synchronized void initEventController(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration) {
        // The old controller, which is the no-op one on the first call, is stopped without a
        // shutdown event. This way two controllers never send at the same time.
        INSTANCE.eventsController.stop();
        INSTANCE.eventsController = new AgentEventsController(descriptorCreator.create(), configuration);
        INSTANCE.configuration = configuration;
        // Reset so the new controller sends its own start event.
        INSTANCE.started = false;
    }

    /**
     * Reports the start of the agent whose controller was initialized.
     *
     * @param shutdownOnExit report the shutdown when the JVM exits; for tools that run once and end
     *                       (agents with a shutdown procedure of their own call notifyShutdown)
     */
    public static synchronized void notifyStart(boolean shutdownOnExit) {
        // Idempotent: a second call before notifyShutdown sends nothing.
        if (INSTANCE.started) {
            return;
        }
        INSTANCE.started = true;
        // A configuration may define no property converters (null): the start event then carries none.
        StringableConfiguration.PropConvertList converters = INSTANCE.configuration != null ? INSTANCE.configuration.createPropConverters() : null;
        Map<String, String> configProperties = converters != null ? converters.asMap() : null;
        INSTANCE.eventsController.sendStartEvent(configProperties, null);
        // The hook calls notifyShutdown, which returns at once after an explicit shutdown, so only
        // one shutdown event is sent. The hook stays registered across re-initialization and shuts
        // down whichever controller is current at exit.
        if (shutdownOnExit && INSTANCE.shutdownHook == null) {
            INSTANCE.shutdownHook = new Thread(AgentLifeCycle::notifyShutdown, "sl-agent-shutdown");
            Runtime.getRuntime().addShutdownHook(INSTANCE.shutdownHook);
        }
    }

    /**
     * Initializes the controller and reports the start of a tool that runs once and ends.
     */
    public static synchronized void notifyStart(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration) {
        // The controller must exist before the start event is sent.
        initEventController(descriptorCreator, configuration);
        notifyStart(true);
    }

    /**
     * Reports an agent that failed to start: start, the error and shutdown at once. Without a
     * configuration the backend cannot be reached and the error is only logged.
     */
    public static synchronized void notifyStartError(AgentDescriptorCreator descriptorCreator, SLAgentConfiguration configuration, String error) {
        LOG.error("Agent failed to start: {}", error);
        if (configuration == null) {
            return;
        }
        initEventController(descriptorCreator, configuration);
        // Passes false because the shutdown is sent just below, so no exit hook is needed.
        notifyStart(false);
        notifyErrorMsg(error);
        notifyShutdown();
    }

    /**
     * Sends the shutdown event with everything still buffered and stops sending.
     */
    public static synchronized void notifyShutdown() {
        // Without a preceding start no shutdown event is sent, and repeated calls return at once.
        if (!INSTANCE.started) {
            return;
        }
        // Cleared first so a later call, such as the exit hook, returns at once.
        INSTANCE.started = false;
        INSTANCE.eventsController.sendShutdownEvent();
        // The stopped controller stays in place until initEventController replaces it.
        INSTANCE.eventsController.stop();
    }

    /**
     * @return true when the backend accepted the end of the build
     */
    public static boolean notifyBuildEnd(EndBuildEventRequest endBuildEventRequest) {
        // Not synchronized. It reads the current controller once.
        return INSTANCE.eventsController.sendBuildEndEvent(endBuildEventRequest);
    }

    public static void notifyConfigurationChange(SLAgentConfiguration configuration) {
        // Stored before the event is sent, so a start event sent after this uses these properties.
        INSTANCE.configuration = configuration;
        notifyEvent(new ConfigChangedEvent(new AgentConfigChanged(configuration), currentTime()));
    }

    public static void registerAgentEventAggregator(AgentEventAggregator<? extends AgentEvent, ? extends AgentEvent> aggregator) {
        INSTANCE.eventsController.registerAgentEventAggregator(aggregator);
    }

    public static void notifyEvent(AgentEvent event) {
        // The unsynchronized notify methods read the volatile controller once per call. An event
        // sent during initEventController goes to either the old controller or the new one.
        INSTANCE.eventsController.sendEvent(event);
    }

    /**
     * Sends the event class that the code stands for.
     */
    public static void notifyEvent(AgentEventCode eventCode) {
        // Stamped with currentTime() so it follows the controller's clock like the other events.
        notifyEvent(AgentEvent.modifyTimeStamp(AgentEvent.createByType(eventCode), currentTime()));
    }

    public static void notifyMsgEvent(AgentEventCode eventCode, String message) {
        notifyEvent(new StringDataEvents.StringDataEvent(eventCode, message, currentTime()));
    }

    public static void notifyMsgCollectionEvent(AgentEventCode eventCode, Collection<String> messages) {
        notifyEvent(new StringCollectionDataEvent(eventCode, messages, currentTime()));
    }

    public static void notifyInvalidConfigurationAgentDisabledErrorEvent(Collection<String> errors) {
        notifyEvent(new StringCollectionDataEvent.InvalidConfigurationAgentDisabledErrorEvent(errors, currentTime()));
    }

    public static void notifyFootprintsQueueOverflow(FootprintsQueueOverflowEvent event) {
        notifyEvent(event);
    }

    /**
     * @param found true when an anonymous execution was found, false when it ended
     */
    public static void notifyAnonymousExecutionEvent(boolean found, ExecutionDescriptor execution) {
        notifyEvent(found ? new AnonymousExecutionEvents.AnonymousExecutionFoundEvent(execution, currentTime())
                : new AnonymousExecutionEvents.AnonymousExecutionNotFoundEvent(execution, currentTime()));
    }

    public static void notifyInfoMsg(String message) {
        // Info messages are sent but not logged; warnings and errors are logged as well.
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.INFO, message);
    }

    public static void notifyWarningMsg(String message) {
        LOG.warn(message);
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.WARNING, message);
    }

    public static void notifyErrorMsg(String message) {
        LOG.error(message);
        INSTANCE.eventsController.sendMessage(AgentEventsController.NotifMsgLevel.ERROR, message);
    }

    /**
     * Messages for the vendor's support rather than the customer.
     */
    public static void notifySuperUserMsg(AgentEventsController.NotifMsgLevel level, String message) {
        // Sent without being logged.
        INSTANCE.eventsController.sendSuperUserMessage(level, message);
    }

    public static void notifyException(Class<?> scope, String message, Throwable e) {
        notifyException(AgentEventsController.NotifMsgLevel.ERROR, scope, message, e);
    }

    public static void notifyExceptionWarning(Class<?> scope, String message, Throwable e) {
        notifyException(AgentEventsController.NotifMsgLevel.WARNING, scope, message, e);
    }

    public static void notifyExceptionInfo(Class<?> scope, String message, Throwable e) {
        notifyException(AgentEventsController.NotifMsgLevel.INFO, scope, message, e);
    }

    /**
     * Weaving of a test framework class failed (e.g. adding a method); the class stays as it was.
     */
    public static void notifyInstrumentClassException(Class<?> scope, String operation, Throwable e) {
        notifyExceptionWarning(scope, "Failed to instrument class: " + operation, e);
    }

    /**
     * Weaving of a method failed; the method stays as it was.
     */
    public static void notifyInstrumentMethodException(Class<?> scope, String methodName, Throwable e) {
        notifyExceptionWarning(scope, "Failed to instrument method '" + methodName + "'", e);
    }

    private static void notifyException(AgentEventsController.NotifMsgLevel level, Class<?> scope, String message, Throwable e) {
        // Errors are logged with the stack trace. Warning and info are both logged at warn level,
        // with only e.toString().
        if (level == AgentEventsController.NotifMsgLevel.ERROR) {
            LOG.error("{}: {}", scope.getName(), message, e);
        } else {
            LOG.warn("{}: {}, error: {}", scope.getName(), message, e.toString());
        }
        INSTANCE.eventsController.sendExceptionMessage(level, scope, message, e);
    }

    private static long currentTime() {
        AgentEventsController controller = INSTANCE.eventsController;
        // Uses the controller's clock when it has a dispatcher, otherwise the wall clock. The
        // controller is read once so both calls use the same one.
        return controller.getTimeClockDispatcher() != null ? controller.getTimeClockDispatcher().getTimeClock() : System.currentTimeMillis();
    }
}
