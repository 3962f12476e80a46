/*
 * Turns footprint delivery problems and remote configuration outcomes into messages that are
 * published through AgentLifeCycle. Each method builds its text from a format constant, using the
 * execution's test stage, the execution itself or an HTTP status, and then picks a message level
 * or event code. Rejections, disabled sending, HTTP submit errors and applied configuration are
 * also written to the local log. Queue overflow, non-HTTP submit errors and ignored configuration
 * go to AgentLifeCycle only. The class holds no state.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

public final class CockpitNotifier {
    public static final String POSSIBLE_DATA_LOSS_MSG = "This may cause data loss and incorrect coverage.";
    public static final String REMOTE_CONFIGURATION_APPLIED_MSG = "Remote configuration was applied: ";
    public static final String REMOTE_CONFIGURATION_IGNORED_MSG = "Remote configuration was ignored: ";
    private static final Logger LOG = LogFactory.getLogger(CockpitNotifier.class);
    /**
     * The placeholders are the execution, formatted through its toString, then the status code and
     * the status message.
     */
    private static final String DATA_REJECTED_MSG_FMT =
            "Footprints for execution:{%s} were rejected by the back-end with status %s, error:[%s]";
    private static final String AGENT_FAILED_PREFIX = "Agent failed to send footprints for testStage:";
    /**
     * The placeholders are the test stage and the exception message.
     */
    private static final String SUBMIT_ERROR_EXCEPTION_MSG_FMT =
            AGENT_FAILED_PREFIX + "'%s'; error:[%s]";
    /**
     * The placeholders are the test stage, then a status code or "unknown", then the exception
     * message.
     */
    private static final String SUBMIT_ERROR_MSG_FMT =
            AGENT_FAILED_PREFIX + "'%s' after several retries with status %s. " + POSSIBLE_DATA_LOSS_MSG + ". (%s)";
    private static final String FOOTPRINTS_SEND_DISABLE_MSG_FMT =
            "Agent stop sending footprints for testStage:'%s' due to configuration value 'sendFootprints'=false.";

    /**
     * publish message to cockpit about footprints that were rejected by back-end
     */
    public static void notifyDataReject(SLHttpResult<Void> slResult, ExecutionDescriptor execution) {
        // The whole ExecutionDescriptor goes into the message, not just its test stage.
        String warning = String.format(DATA_REJECTED_MSG_FMT, execution, slResult.getStatusCode(),
                slResult.getStatusMessage());

        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, warning);
        LOG.warn(warning);
    }

    /**
     * publish warning message to cockpit when footprints sending is disabled
     */
    public static void notifyFootprintsSendDisable(ExecutionDescriptor execution) {
        String warning = String.format(FOOTPRINTS_SEND_DISABLE_MSG_FMT, execution.getTestStage());
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, warning);
        LOG.warn(warning);
    }

    /**
     * The overflow data is only wrapped in an event and passed on, with no text message or log
     * line.
     */
    public static void notifyQueueFull(FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowData) {
        AgentLifeCycle.notifyFootprintsQueueOverflow(new FootprintsQueueOverflowEvent(overflowData));
    }

    public static void notifySubmitError(HttpExceptions.SLHttpException slHttpException, ExecutionDescriptor execution) {
        // When the exception carries no result, "unknown" stands in the message where the status
        // code would go.
        String errorMsg = String.format(SUBMIT_ERROR_MSG_FMT, execution.getTestStage(),
                slHttpException.getResult() != null ? slHttpException.getResult().getStatusCode() : "unknown",
                slHttpException.getMessage());
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, errorMsg);
        // Passing the exception as the last argument makes SLF4J log its stack trace after the
        // message.
        LOG.warn(errorMsg, slHttpException);
    }

    /**
     * For failures that are not HTTP exceptions, the message has no status code. The exception is
     * reported through notifyException under FootprintsServiceProxyHandler instead of being logged
     * here.
     */
    public static void notifySubmitError(Throwable exception, ExecutionDescriptor execution) {
        String errorMsg = String.format(SUBMIT_ERROR_EXCEPTION_MSG_FMT, execution.getTestStage(), exception.getMessage());
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, errorMsg);
        AgentLifeCycle.notifyException(FootprintsServiceProxyHandler.class, errorMsg, exception);

    }

    public static void notifyRemoteConfigurationChanged(String statusMsg) {
        String message = REMOTE_CONFIGURATION_APPLIED_MSG + statusMsg;
        AgentLifeCycle.notifyInfoMsg(message);
        LOG.info(message);
    }

    public static void notifyRemoteConfigurationIgnored(String statusMsg) {
        String message = REMOTE_CONFIGURATION_IGNORED_MSG + statusMsg;
        // Unlike the applied case, this message is sent as a warning and is not written to the
        // local log.
        AgentLifeCycle.notifyWarningMsg(message);
    }

    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private CockpitNotifier() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
