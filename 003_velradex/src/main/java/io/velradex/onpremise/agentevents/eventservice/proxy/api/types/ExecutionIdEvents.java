/*
 * Defines two event types that carry a single string payload and differ only in the AgentEventCode
 * they pass up to StringDataEvent: one for a created execution id and one for a deleted one. Each
 * offers a no-arg, a data-only and a data-plus-timestamp constructor.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class ExecutionIdEvents
{
    
    public static class ExecutionIdCreatedEvent extends StringDataEvents.StringDataEvent
    {
        
        public ExecutionIdCreatedEvent()
        {
            // The no-arg form chains to the data-only constructor with null, so the event is built
            // with no payload string.
            this(null);
        }
        
        public ExecutionIdCreatedEvent(String data)
        {
            super(AgentEventCode.EXECUTION_ID_CREATED, data);
        }
        
        public ExecutionIdCreatedEvent(String data, long currentTimeMs)
        {
            super(AgentEventCode.EXECUTION_ID_CREATED, data, currentTimeMs);
        }
        
    }
    
    public static class ExecutionIdDeletedEvent extends StringDataEvents.StringDataEvent
    {
        
        public ExecutionIdDeletedEvent()
        {
            this(null);
        }
        
        public ExecutionIdDeletedEvent(String data)
        {
            super(AgentEventCode.EXECUTION_ID_DELETED, data);
        }
        
        public ExecutionIdDeletedEvent(String data, long currentTimeMs)
        {
            super(AgentEventCode.EXECUTION_ID_DELETED, data, currentTimeMs);
        }
    }
}
