package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.infra.types.ExecutionData;

import lombok.Value;

/**
 * The state of the current execution changed; both the former and the new state are given.
 */
@Value
public class ExecutionChangedEvent implements AgentInternalEvent {
    /**
     * The state before the change; newExecutionData holds the state after it.
     */
    ExecutionData currentExecutionData;
    ExecutionData newExecutionData;
}
