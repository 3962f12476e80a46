/*
 * Specializes EntityCollectionDataEvent to string elements, passing the caller's event type and
 * collection through unchanged, and adds an error event type and a warning event type built on it.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.Collection;
import java.util.HashSet;

public class StringCollectionDataEvent extends EntityCollectionDataEvent<String>
{
    public StringCollectionDataEvent(IAgentEventType type)
    {
        super(type);
    }
    
    public StringCollectionDataEvent(IAgentEventType type, Collection<String> data)
    {
        super(type, data);
    }
    
    public StringCollectionDataEvent(IAgentEventType type, Collection<String> data, long currentTimeMs)
    {
        super(type, data, currentTimeMs);
    }
    
    public static class InvalidConfigurationAgentDisabledErrorEvent extends StringCollectionDataEvent
    {
        public InvalidConfigurationAgentDisabledErrorEvent()
        {
            // The no-arg form starts from an empty HashSet instead of null, so an event built this
            // way holds an empty, mutable set rather than no collection.
            super(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, new HashSet<>());
        }

        public InvalidConfigurationAgentDisabledErrorEvent(Collection<String> data)
        {
            super(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, data);
        }

        public InvalidConfigurationAgentDisabledErrorEvent(Collection<String> data, long currentTimeMs)
        {
            super(AgentEventCode.INVALID_CONFIGURATION_AGENT_DISABLED, data, currentTimeMs);
        }
    }
    
    public static class SomeExecutionsNotResolvedBeforeShutdownWarningEvent extends StringCollectionDataEvent
    {
        /**
         * Unlike the class above, this event fixes no code: the caller chooses the type, and there
         * is no constructor without a timestamp.
         */
        public SomeExecutionsNotResolvedBeforeShutdownWarningEvent(IAgentEventType type, Collection<String> data, long currentTimeMs)
        {
            super(type, data, currentTimeMs);
        }
    }
}
