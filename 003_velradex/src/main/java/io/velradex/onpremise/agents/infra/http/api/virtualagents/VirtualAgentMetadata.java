/*
 * Immutable pair of a virtual agent's id and build session id that writes itself onto a request as
 * the x-sl-agentId and x-sl-buildSessionId headers.
 */
package io.velradex.onpremise.agents.infra.http.api.virtualagents;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;

import lombok.Getter;

@Getter
public class VirtualAgentMetadata {
    private final String agentId;
    private final String bsId;

    public VirtualAgentMetadata(String agentId, String bsId) {
        this.agentId = agentId;
        this.bsId = bsId;
    }

    public void setAgentMetadataHttpHeaders(HttpUriRequestBase httpRequest) {
        // setHeader replaces any earlier value under the same name.
        httpRequest.setHeader("x-sl-agentId", agentId);
        httpRequest.setHeader("x-sl-buildSessionId", bsId);
    }
}
