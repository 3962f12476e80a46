package io.velradex.onpremise.agents.ftv.scanner.config;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;

import lombok.AllArgsConstructor;

/**
 * Describes the FTV code scanner to the agent events, as the build scanner of the build session
 * the FTV agent resolved (the same agent type as its configuration).
 */
@AllArgsConstructor
public class FtvScannerDescriptorCreator implements AgentDescriptorCreator {

    private final AgentEnvironment agentEnvironment;

    @Override
    public AgentDescriptor create() {
        // Properties are read on each call rather than at construction, so the descriptor reflects
        // the environment at the time create runs.
        return new AgentDescriptor(
                AgentType.BuildScanner,
                DefaultEnvironmentInfo.getAgentVersion(),
                agentEnvironment.getProperty("sl.appName"),
                agentEnvironment.getProperty("sl.branchName"),
                agentEnvironment.getProperty("sl.buildName"),
                agentEnvironment.getProperty("sl.buildSessionId"),
                null,
                agentEnvironment.getProperty("sl.labId"),
                true
        );
    }
}
