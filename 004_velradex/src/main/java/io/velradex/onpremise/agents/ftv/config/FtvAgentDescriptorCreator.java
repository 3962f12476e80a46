/*
 * Supplies the AgentDescriptor whose creator FtvAgent passes to
 * AgentLifeCycle.initEventController, built from agent type Ftv, the agent version from
 * DefaultEnvironmentInfo, and the app name, build session id and lab id properties.
 */
package io.velradex.onpremise.agents.ftv.config;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FtvAgentDescriptorCreator implements AgentDescriptorCreator {

    private final AgentEnvironment agentEnvironment;

    public AgentDescriptor create() {
        return new AgentDescriptor(
                AgentType.Ftv,
                DefaultEnvironmentInfo.getAgentVersion(),
                agentEnvironment.getProperty("sl.appName"),
                agentEnvironment.getProperty("sl.buildSessionId"),
                "",
                agentEnvironment.getProperty("sl.labId"),
                true
        );
    }

}
