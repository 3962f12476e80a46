package io.velradex.onpremise.agents.events.internal;

import io.velradex.onpremise.agents.events.AgentInternalEvent;

/**
 * Asks the active execution tracker to query the execution state now.
 */
public class ResolveExecutionRequestEvent implements AgentInternalEvent {
}
