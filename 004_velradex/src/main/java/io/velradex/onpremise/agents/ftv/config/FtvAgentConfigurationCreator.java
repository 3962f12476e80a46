/*
 * Builds the agent configuration from four environment properties, passed positionally to a
 * constructor whose parameter order follows FtvAgentConfiguration's field order: token,
 * buildSessionId, server, proxy.
 */
package io.velradex.onpremise.agents.ftv.config;

import io.velradex.onpremise.agents.ftv.config.model.FtvAgentConfiguration;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FtvAgentConfigurationCreator {

    private final AgentEnvironment agentEnvironment;

    /**
     * No value is checked here; a missing property is passed through exactly as getProperty
     * returns it.
     */
    public SLAgentConfiguration create() {
        return new FtvAgentConfiguration(
                agentEnvironment.getProperty("sl.token"),
                agentEnvironment.getProperty("sl.buildSessionId"),
                agentEnvironment.getProperty("sl.server"),
                agentEnvironment.getProperty("sl.proxy")
        );
    }
}
