package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;

/**
 * Base of the FTV backend calls: token, server and proxy come from the agent environment
 * (sl.token, sl.server, sl.proxy) as resolved when the proxy is created.
 */
public abstract class FtvServiceProxy extends SLServiceProxy {

    /**
     * Kept for the properties that subclasses read per request, e.g. sl.labId.
     */
    protected final AgentEnvironment agentEnv;

    protected FtvServiceProxy(AgentEnvironment agentEnv) {
        // Read once here, so later changes to sl.token, sl.server or sl.proxy do not reach this
        // proxy.
        super(agentEnv.getProperty("sl.token"), agentEnv.getProperty("sl.server"), agentEnv.getProperty("sl.proxy"));
        this.agentEnv = agentEnv;
    }
}
