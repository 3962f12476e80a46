/*
 * Groups the two anonymous-execution events, found and not found, under one abstract base that
 * carries an ExecutionDescriptor payload. Each concrete class fixes its own AgentEventCode, so
 * callers pass only the descriptor and optionally a timestamp. The no-argument constructors leave
 * the descriptor null and stamp the current time. They exist because AgentEventCode maps both
 * codes to these classes, and createByType builds instances through newInstance.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

public class AnonymousExecutionEvents {

    public static class AnonymousExecutionFoundEvent extends AnonymousExecutionEvent {
        /**
         * Null descriptor with the current time; this is the form newInstance uses for
         * ANONYMOUS_EXECUTION_FOUND.
         */
        public AnonymousExecutionFoundEvent() {
            this(null);
        }

        public AnonymousExecutionFoundEvent(ExecutionDescriptor executionData) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_FOUND, executionData);
        }

        public AnonymousExecutionFoundEvent(ExecutionDescriptor executionData, long currentTimeMs) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_FOUND, executionData, currentTimeMs);
        }
    }

    public static class AnonymousExecutionNotFoundEvent extends AnonymousExecutionEvent {
        /**
         * Null descriptor with the current time; this is the form newInstance uses for
         * ANONYMOUS_EXECUTION_NOT_FOUND.
         */
        public AnonymousExecutionNotFoundEvent() {
            this(null);
        }
        public AnonymousExecutionNotFoundEvent(ExecutionDescriptor executionData) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND, executionData);
        }

        public AnonymousExecutionNotFoundEvent(ExecutionDescriptor executionData, long currentTimeMs) {
            super(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND, executionData, currentTimeMs);
        }
    }

    /**
     * Narrows the type parameter to AgentEventCode so the subclasses can only pass built-in codes,
     * and pins the payload to ExecutionDescriptor.
     */
    public static abstract class AnonymousExecutionEvent extends AgentDataEvent<ExecutionDescriptor> {
        protected AnonymousExecutionEvent(AgentEventCode eventCode, ExecutionDescriptor executionData) {
            super(eventCode, executionData);
        }
        protected AnonymousExecutionEvent(AgentEventCode eventCode, ExecutionDescriptor executionData, long currentTimeMs) {
            super(eventCode, executionData, currentTimeMs);
        }
    }
}
