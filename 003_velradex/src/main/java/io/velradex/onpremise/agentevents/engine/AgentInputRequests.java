/*
 * Carries the agent's identity and start details into the events engine as value objects with
 * final fields. AgentIdRequest holds the agent id and the build session id. AgentStartRequest
 * extends it with the descriptor and the start data, and it takes the build session id from that
 * same descriptor, so the two cannot disagree.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What the agent hands to the events engine: who sends (AgentIdRequest) and, on start, what the
 * start event reports (AgentStartRequest).
 */
public class AgentInputRequests {

    @Getter
    @AllArgsConstructor
    public static class AgentIdRequest {
        private final String agentId;
        private final String buildSessionId;

        /**
         * Reads the build session id from the descriptor, so a null descriptor throws
         * NullPointerException here rather than producing a request with a missing session.
         */
        public AgentIdRequest(String agentId, AgentDescriptor agentDescriptor) {
            this(agentId, agentDescriptor.getBuildSessionId());
        }
    }

    /**
     * configProperties are reported with token values truncated; toolInfo and virtualAgents may be
     * null.
     */
    @Getter
    public static class AgentStartRequest extends AgentIdRequest {
        private final AgentDescriptor agentDescriptor;
        private final boolean multiComponentAgent;
        private final List<String> virtualAgents;
        private final Map<String, String> configProperties;
        private final AgentStartInfo.ToolInfo toolInfo;

        public AgentStartRequest(String agentId, AgentDescriptor agentDescriptor, boolean multiComponentAgent,
                                 List<String> virtualAgents, Map<String, String> configProperties,
                                 AgentStartInfo.ToolInfo toolInfo) {
            // The super call fixes buildSessionId from agentDescriptor before the descriptor is
            // stored, which keeps getBuildSessionId and getAgentDescriptor consistent. The list
            // and map references are stored exactly as passed.
            super(agentId, agentDescriptor);
            this.agentDescriptor = agentDescriptor;
            this.multiComponentAgent = multiComponentAgent;
            this.virtualAgents = virtualAgents;
            this.configProperties = configProperties;
            this.toolInfo = toolInfo;
        }

        /**
         * Not stored in a field of its own: the value is always whatever the stored descriptor
         * reports at the time of the call.
         */
        public AgentType getAgentType() {
            return agentDescriptor.getAgentType();
        }
    }
}
