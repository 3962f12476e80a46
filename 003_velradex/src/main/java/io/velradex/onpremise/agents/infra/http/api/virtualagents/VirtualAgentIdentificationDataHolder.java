/*
 * Keeps a process-wide, thread-safe map from virtual agent id to its metadata and stamps
 * identification headers on outgoing requests. setAgentMetadataHttpHeaders first copies the
 * physical agent's non-empty metadata headers, leaving out build session, app, build and branch.
 * It then adds the Java technology header and finally lets the registered entry set its own agent
 * id and build session id. An id never registered through putVirtualAgentData still gets the
 * common headers, but no agent id or build session header.
 */
package io.velradex.onpremise.agents.infra.http.api.virtualagents;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualAgentIdentificationDataHolder {

    /**
     * HashSet lookup is case-sensitive, so these names must match the keys
     * AgentIdentificationDataHolder uses exactly, or the header is copied.
     */
    private static final Set<String> HEADERS_ONLY_FOR_PHYSICAL_AGENT = new HashSet<>(Arrays.asList("x-sl-buildSessionId",
            "x-sl-appName", "x-sl-buildName", "x-sl-branchName"));
    private static final ConcurrentHashMap<String, VirtualAgentMetadata> virtualAgentsMap = new ConcurrentHashMap<>();

    public static void putVirtualAgentData(String agentId, String bsId) {
        // Registering the same id again replaces the earlier entry.
        virtualAgentsMap.put(agentId, new VirtualAgentMetadata(agentId, bsId));
    }

    public static VirtualAgentMetadata getVirtualAgentData(String agentId) {
        return virtualAgentsMap.get(agentId);
    }

    public static void setAgentMetadataHttpHeaders(String agentId, HttpUriRequestBase httpRequest) {
        // Common headers go first so that the virtual agent's own values overwrite any header of
        // the same name.
        setHeadersCommonWithPhysicalAgent(httpRequest);
        VirtualAgentMetadata virtualAgentData = virtualAgentsMap.get(agentId);
        if (virtualAgentData != null) {
            virtualAgentData.setAgentMetadataHttpHeaders(httpRequest);
        }
    }

    private static void setHeadersCommonWithPhysicalAgent(HttpUriRequestBase httpRequest) {
        ConcurrentHashMap<String, String> physicalAgentMetadataHeaderValues = AgentIdentificationDataHolder.getMetadataHeaderValues();
        // Keys with null or empty values are skipped, so unset physical data adds no header at
        // all.
        physicalAgentMetadataHeaderValues.keySet().stream()
                .filter(VirtualAgentIdentificationDataHolder::isApplicableForVirtualAgent)
                .filter(parameter -> StringUtils.isNotEmpty(physicalAgentMetadataHeaderValues.get(parameter)))
                .forEach(parameter -> httpRequest.setHeader(parameter, physicalAgentMetadataHeaderValues.get(parameter)));
        httpRequest.setHeader("x-sl-agentTechnology", "Java");
    }

    private static boolean isApplicableForVirtualAgent(String header) {
        return !HEADERS_ONLY_FOR_PHYSICAL_AGENT.contains(header);
    }
}
