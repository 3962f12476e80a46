/*
 * Groups agent events identified only by their AgentEventCode: first coverage instrumentation,
 * agent muted, agent unmuted, and first footprints added to the buffer, which can also carry a
 * virtual agent id and a build session id. Each has a constructor without and one with an explicit
 * currentTimeMs.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Getter;
import lombok.experimental.UtilityClass;

/**
 * Lombok's UtilityClass makes SimpleEvents final with a private constructor, so it serves only as
 * a namespace for the nested classes.
 */
@UtilityClass
public class SimpleEvents
{
    // SimpleEvent, doesn't require any additional data
    public static class FirstCoveragePerformedEvent extends AgentEvent
    {
        public FirstCoveragePerformedEvent()
        {
            super(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
        }
    
        public FirstCoveragePerformedEvent(long currentTimeMs)
        {
            super(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED, currentTimeMs);
        }
    }
    
    public static class AgentMutedEvent extends AgentEvent
    {
        public AgentMutedEvent()
        {
            super(AgentEventCode.AGENT_MUTED);
        }
    
        public AgentMutedEvent(long currentTimeMs)
        {
            super(AgentEventCode.AGENT_MUTED, currentTimeMs);
        }
    }
    
    public static class AgentUnmutedEvent extends AgentEvent
    {
        public AgentUnmutedEvent()
        {
            super(AgentEventCode.AGENT_UNMUTED);
        }
    
        public AgentUnmutedEvent(long currentTimeMs)
        {
            super(AgentEventCode.AGENT_UNMUTED, currentTimeMs);
        }
    }
    
    @Getter
    public static class FirstFootprintsAddedToBufferEvent extends AgentEvent
    {
        /**
         * Only the three-argument constructor fills these two ids; the other constructors leave
         * both null, and Lombok's Getter exposes them read-only.
         */
        String virtualAgentId;
        String virtualAgentBuildSessionId;
        
        public FirstFootprintsAddedToBufferEvent()
        {
            super(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER);
        }
    
        public FirstFootprintsAddedToBufferEvent(String virtualAgentId, String virtualAgentBuildSessionId, long currentTimeMs)
        {
            super(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER, currentTimeMs);
            this.virtualAgentId = virtualAgentId;
            this.virtualAgentBuildSessionId = virtualAgentBuildSessionId;
        }
    
        public FirstFootprintsAddedToBufferEvent(long currentTimeMs)
        {
            super(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER, currentTimeMs);
        }
    }
}
