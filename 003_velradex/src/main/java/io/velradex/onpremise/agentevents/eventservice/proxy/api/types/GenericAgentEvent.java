package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * This is generic agent event class.
 */

public class GenericAgentEvent extends AgentEvent
{
}
