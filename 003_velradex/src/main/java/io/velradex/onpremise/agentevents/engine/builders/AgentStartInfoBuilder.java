/*
 * Builds the complete AgentStartInfo from four separate builders: agent instance, machine, Java
 * environment and CI info. Each call creates new builders, so nothing is cached between calls.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

public class AgentStartInfoBuilder {
    /**
     * Not final, and named after AgentInstanceInfoBuilder; that builder also logs through this
     * field.
     */
    static Logger LOG = LogFactory.getLogger(AgentInstanceInfoBuilder.class);


    public static AgentStartInfo buildAgentStartInfo(AgentInputRequests.AgentStartRequest agentRequest) {
        AgentStartInfo startInfo = new AgentStartInfo();
        // The instance section is the only one that depends on the start request; the other three
        // read only the current machine and process.
        startInfo.setAgentInfo(buildInstanceInfo(agentRequest));
        startInfo.setMachineInfo(buildMachineInfo());
        startInfo.setTechSpecificInfo(buildJavaEnvInfo());
        startInfo.setCiInfo(buildCiInfo());
        return startInfo;
    }

    public static AgentStartInfo.AgentInstanceInfo buildInstanceInfo(AgentInputRequests.AgentStartRequest agentRequest) {
        AgentInstanceInfoBuilder builder = new AgentInstanceInfoBuilder(agentRequest);
        return builder.build();
    }

    public static AgentStartInfo.MachineInfo buildMachineInfo() {
        return new MachineInfoBuilder().build();
    }

    public static AgentStartInfo.JavaEnvInfo buildJavaEnvInfo() {
        return new JavaEnvInfoBuilder().build();
    }

    public static AgentStartInfo.CiInfo buildCiInfo() {
        return new CiInfoBuilder().build();
    }
}
