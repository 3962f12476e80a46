/*
 * Exposes the agent id, machine name and process id as instance getters, each delegating directly
 * to a static helper, so subclasses inherit these identity values.
 */
package io.velradex.onpremise.agents.commons.environment;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;

public class BaseEnvironmentInfo {

    public String getAgentId() {
        return AgentId.getAgentId();
    }

    public String getMachineName() {
        return JvmEnvInfoCollector.getMachineName();
    }

    public long getProcessId() {
        return JvmProcessIdInfo.get();
    }


}
