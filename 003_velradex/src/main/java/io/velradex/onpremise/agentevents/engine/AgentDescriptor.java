package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Identifies the reporting agent to the event service: its type and version, the build it works
 * for and whether it sends pings.
 */
@Data
@AllArgsConstructor
public class AgentDescriptor {
    private AgentType agentType;
    private String agentVersion;
    private String appName;
    private String branchName;
    private String buildName;
    private String buildSessionId;
    private String moduleName;
    private String labId;
    private boolean sendsPing;

    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String buildSessionId,
                           String moduleName, String labId, boolean sendsPing) {
        // branchName and buildName are left null.
        this(agentType, agentVersion, appName, null, null, buildSessionId, moduleName, labId, sendsPing);
    }

    public AgentDescriptor(AgentType agentType, String agentVersion, String appName, String buildSessionId,
                           boolean sendsPing) {
        // moduleName and labId are null too, along with branchName and buildName.
        this(agentType, agentVersion, appName, buildSessionId, null, null, sendsPing);
    }
}
