/*
 * Immutable value holding one agent's identity fields. Lombok @Value generates the constructor,
 * getters, equals, hashCode and toString.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.Value;

@Value
public class AgentIdentificationData {
    private final String agentType;
    private final String agentVersion;
    private final String labId;
    private final String appName;
    private final String branchName;
    private final String buildName;
    private final String buildSessionId;


}
