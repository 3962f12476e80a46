package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.infra.types.ExecutionData;

import lombok.Value;

/**
 * A test execution became the current one.
 */
@Value
public class ExecutionOpenedEvent implements AgentInternalEvent {
    /**
     * Data of the execution at the moment it became current.
     */
    ExecutionData executionData;
}
