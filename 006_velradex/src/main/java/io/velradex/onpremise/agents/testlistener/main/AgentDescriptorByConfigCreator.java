/*
 * Builds the AgentDescriptor that identifies this agent as a TestListener, taking names and ids
 * from a TestListenerConfiguration. The configuration can be set later through the setter or left
 * null. Without one, every configuration-derived value is null, so a descriptor can still be
 * produced before configuration loading finishes or after it fails.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
public class AgentDescriptorByConfigCreator implements AgentDescriptorCreator {

    /**
     * Null until supplied through the constructor or the setter; create handles both states.
     */
    @Setter
    TestListenerConfiguration configuration;

    public AgentDescriptorByConfigCreator(TestListenerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public AgentDescriptor create() {
        // Each configuration value is guarded on its own, so a null configuration yields nulls for
        // all of them, while the agent version always comes from the environment.
        return new AgentDescriptor(AgentType.TestListener,
                DefaultEnvironmentInfo.getAgentVersion(),
                configuration != null ? configuration.getAppName() : null,
                configuration != null ?configuration.getBranchName() : null,
                configuration != null ?configuration.getBuildName() : null,
                configuration != null ?configuration.getBuildSessionId() : null,
                configuration != null ?configuration.getModuleName() : null,
                configuration != null ?configuration.getLabId() : null,
                true);
    }
}
