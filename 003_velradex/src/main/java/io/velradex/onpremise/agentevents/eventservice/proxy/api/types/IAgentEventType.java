/*
 * Describes an event type by its numeric code and event class; Jackson turns an int code into a
 * type through getByCode.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonCreator;

public interface IAgentEventType
{
    int getCode();
    Class<? extends AgentEvent> getEventClass();
    
    @JsonCreator
    static IAgentEventType getByCode(int code)
    {
        return AgentEventTypeRegistry.resolveByCode(code);
    }
    
}
