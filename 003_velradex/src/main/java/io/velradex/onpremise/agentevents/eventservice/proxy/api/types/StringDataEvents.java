/*
 * Groups the one-string events. Each nested class fixes its AgentEventCode and passes the text,
 * plus an optional timestamp, through StringDataEvent to AgentDataEvent. Every subclass offers the
 * same three constructors, and the no-arg one chains to the one-string one. A default-built event
 * therefore behaves exactly like one built with a null text.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * Events whose payload is one string (a message, a warning or an error text). Each nested class
 * binds one AgentEventCode; the no-arg constructors exist for createByType and leave the text null.
 */
public class StringDataEvents {

    /**
     * Base of the string events; also usable directly for a code whose text has no class of its own.
     */
    public static class StringDataEvent extends AgentDataEvent<String> {
        /**
         * Accepts any IAgentEventType, so the code and the text are not checked against each
         * other. Without currentTimeMs, the timestamp is left to AgentDataEvent.
         */
        public StringDataEvent(IAgentEventType type, String data) {
            super(type, data);
        }

        /**
         * Takes the timestamp from the caller instead of leaving it to AgentDataEvent.
         */
        public StringDataEvent(IAgentEventType type, String data, long currentTimeMs) {
            super(type, data, currentTimeMs);
        }
    }

    public static class GenericMessageEvent extends StringDataEvent {
        public GenericMessageEvent() {
            // Chains through this(null) rather than calling super directly, so the no-arg and
            // one-string forms share one path.
            this(null);
        }

        public GenericMessageEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE, data);
        }

        public GenericMessageEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_MESSAGE, data, currentTimeMs);
        }
    }

    /**
     * Same shape as GenericMessageEvent but bound to GENERIC_MESSAGE_SUPERUSER, so the two can
     * only be told apart by their code.
     */
    public static class GenericMessageSuperUserEvent extends StringDataEvent {
        public GenericMessageSuperUserEvent() {
            this(null);
        }

        public GenericMessageSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_MESSAGE_SUPERUSER, data);
        }

        public GenericMessageSuperUserEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_MESSAGE_SUPERUSER, data, currentTimeMs);
        }
    }

    /**
     * Warning counterpart of the generic message; the code is its only marker of severity, and the
     * text is its only payload.
     */
    public static class GenericWarningEvent extends StringDataEvent {
        public GenericWarningEvent() {
            this(null);
        }

        public GenericWarningEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING, data);
        }

        public GenericWarningEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_WARNING, data, currentTimeMs);
        }
    }

    /**
     * Superuser variant of the generic warning, bound to GENERIC_WARNING_SUPERUSER.
     */
    public static class GenericWarningSuperUserEvent extends StringDataEvent {
        public GenericWarningSuperUserEvent() {
            this(null);
        }

        public GenericWarningSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_WARNING_SUPERUSER, data);
        }

        public GenericWarningSuperUserEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_WARNING_SUPERUSER, data, currentTimeMs);
        }
    }

    /**
     * Named as a warning but built like every other class here, bound to
     * PER_THREAD_COVERAGE_DISABLED with the text as its payload.
     */
    public static class PerThreadCoverageDisabledWarning extends StringDataEvent {
        public PerThreadCoverageDisabledWarning() {
            this(null);
        }

        public PerThreadCoverageDisabledWarning(String data) {
            super(AgentEventCode.PER_THREAD_COVERAGE_DISABLED, data);
        }

        public PerThreadCoverageDisabledWarning(String data, long currentTimeMs) {
            super(AgentEventCode.PER_THREAD_COVERAGE_DISABLED, data, currentTimeMs);
        }
    }

    /**
     * Bound to TIME_SYNC_FAILED. Use the three-argument constructor to stamp the event with a time
     * chosen by the caller.
     */
    public static class TimeSyncFailedWarning extends StringDataEvent {
        public TimeSyncFailedWarning() {
            this(null);
        }

        public TimeSyncFailedWarning(String data) {
            super(AgentEventCode.TIME_SYNC_FAILED, data);
        }

        public TimeSyncFailedWarning(String data, long currentTimeMs) {
            super(AgentEventCode.TIME_SYNC_FAILED, data, currentTimeMs);
        }
    }

    /**
     * Error counterpart of the generic message and warning, bound to GENERIC_ERROR.
     */
    public static class GenericErrorEvent extends StringDataEvent {
        public GenericErrorEvent() {
            this(null);
        }

        public GenericErrorEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR, data);
        }

        public GenericErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_ERROR, data, currentTimeMs);
        }
    }

    /**
     * Superuser variant of the generic error, bound to GENERIC_ERROR_SUPERUSER.
     */
    public static class GenericErrorSuperUserEvent extends StringDataEvent {
        public GenericErrorSuperUserEvent() {
            this(null);
        }

        public GenericErrorSuperUserEvent(String data) {
            super(AgentEventCode.GENERIC_ERROR_SUPERUSER, data);
        }

        public GenericErrorSuperUserEvent(String data, long currentTimeMs) {
            super(AgentEventCode.GENERIC_ERROR_SUPERUSER, data, currentTimeMs);
        }
    }

    /**
     * Reports a build map submission failure under BUILD_MAP_SUBMISSION_ERROR, with the failure
     * text as its data.
     */
    public static class BuildMapSubmitErrorEvent extends StringDataEvent {
        public BuildMapSubmitErrorEvent() {
            this(null);
        }

        public BuildMapSubmitErrorEvent(String data) {
            super(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, data);
        }

        public BuildMapSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * Reports a test events submission failure under TEST_EVENTS_SUBMISSION_ERROR, with the
     * failure text as its data.
     */
    public static class TestEventsSubmitErrorEvent extends StringDataEvent {
        public TestEventsSubmitErrorEvent() {
            this(null);
        }

        public TestEventsSubmitErrorEvent(String data) {
            super(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, data);
        }

        public TestEventsSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * Bound to EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR; the single string carries the failure
     * text.
     */
    public static class ExternalDataSubmitErrorEvent extends StringDataEvent {
        public ExternalDataSubmitErrorEvent() {
            this(null);
        }

        public ExternalDataSubmitErrorEvent(String data) {
            super(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, data);
        }

        public ExternalDataSubmitErrorEvent(String data, long currentTimeMs) {
            super(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, data, currentTimeMs);
        }
    }

    /**
     * Bound to FAILED_TO_CREATE_EXECUTION_ERROR; like the other error events, its data is just the
     * text.
     */
    public static class FailedToCreateExecutionError extends StringDataEvent {
        public FailedToCreateExecutionError() {
            this(null);
        }

        public FailedToCreateExecutionError(String data) {
            super(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, data);
        }

        public FailedToCreateExecutionError(String data, long currentTimeMs) {
            super(AgentEventCode.FAILED_TO_CREATE_EXECUTION_ERROR, data, currentTimeMs);
        }
    }
}
