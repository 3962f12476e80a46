/*
 * Keeps one process-wide map from metadata header name to value and copies it onto outgoing HTTP
 * requests. Every setter routes through putOrRemoveIfValueIsNull, so a null or empty value deletes
 * an earlier entry instead of being stored. setAgentMetadataHttpHeaders writes the agent id and
 * technology headers on every call, then one header per stored entry. The map is static and
 * concurrent, so a setter call from any thread affects every request whose headers are set
 * afterwards, while requests already filled keep their headers.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

public class AgentIdentificationDataHolder {

    private static final Logger LOG = LogFactory.getLogger(AgentIdentificationDataHolder.class);

    /**
     * Keys are header names from AgentMetadataHeaders; entries written through the setters here
     * are never null or empty, because the helper removes instead of storing such values.
     */
    @Getter
    private static final ConcurrentHashMap<String, String> metadataHeaderValues = new ConcurrentHashMap<>();

    public static void setAgentType(String agentType) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.AGENT_TYPE_HEADER_NAME, agentType);
    }

    public static void setBuildSessionId(String buildSessionId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.BUILD_SESSION_ID_HEADER_NAME, buildSessionId);
    }

    public static void setAgentVersion(String agentVersion) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.AGENT_VERSION_HEADER_NAME, agentVersion);
    }

    public static void setLabId(String labId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.LAB_ID_HEADER_NAME, labId);
    }

    public static void setAppName(String appName) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.APP_NAME_HEADER_NAME, appName);
    }

    public static void setBuildName(String buildName) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.BUILD_NAME_HEADER_NAME, buildName);
    }

    public static void setBranchName(String branchName) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.BRANCH_NAME_HEADER_NAME, branchName);
    }

    public static void setExecutionId(String executionId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.EXECUTION_ID_HEADER_NAME, executionId);
    }

    /**
     * Only the type and version keys change; build session id, lab id and the rest keep whatever
     * was stored earlier.
     */
    public static void setAgentData(String agentType, String agentVersion) {
        setAgentType(agentType);
        setAgentVersion(agentVersion);
    }

    public static void setAgentData(String agentType, String agentVersion, String buildSessionId, String labId) {
        setAgentType(agentType);
        setAgentVersion(agentVersion);
        setBuildSessionId(buildSessionId);
        setLabId(labId);
    }

    /**
     * Overwrites the build session id set by the four-argument setAgentData, since both write the
     * same key and the last call wins.
     */
    public static void setBuildSessionData(String appName, String branchName, String buildName, String bsId) {
        setAppName(appName);
        setBranchName(branchName);
        setBuildName(buildName);
        setBuildSessionId(bsId);
    }

    /**
     * buildSessionData must not be null; a null argument throws NullPointerException at the first
     * getter call, before any key changes.
     */
    public static void setBuildSessionData(BuildSessionData buildSessionData) {
        setAppName(buildSessionData.getAppName());
        setBranchName(buildSessionData.getBranchName());
        setBuildName(buildSessionData.getBuildName());
        setBuildSessionId(buildSessionData.getBuildSessionId());
    }

    /**
     * Writes nine keys, and a null field removes that key's earlier value; the execution id is not
     * touched, so a value set earlier through setExecutionId is kept.
     */
    public static void setAgentIdentificationData(AgentIdentificationData agentIdentificationData) {
        setAgentType(agentIdentificationData.getAgentType());
        setAgentVersion(agentIdentificationData.getAgentVersion());
        setLabId(agentIdentificationData.getLabId());
        setAppName(agentIdentificationData.getAppName());
        setBranchName(agentIdentificationData.getBranchName());
        setBuildName(agentIdentificationData.getBuildName());
        setBuildSessionId(agentIdentificationData.getBuildSessionId());
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.TEST_PROJECT_ID_HEADER_NAME, agentIdentificationData.getTestProjectId());
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.TARGET_TEST_PROJECT_ID_HEADER_NAME, agentIdentificationData.getTargetTestProjectId());
    }

    /**
     * setHeader replaces an existing header of the same name, so calling this twice on one request
     * leaves one header per name.
     */
    public static void setAgentMetadataHttpHeaders(HttpUriRequestBase httpRequest) {
        // agent Id and agent technology are statics, so should be always added
        httpRequest.setHeader(AgentMetadataHeaders.AGENT_ID_HEADER_NAME, AgentId.getAgentId());
        httpRequest.setHeader(AgentMetadataHeaders.AGENT_TECHNOLOGY_HEADER_NAME,
                AgentMetadataHeaders.AGENT_TECHNOLOGY_VALUE);

        // Add all non-empty metadata parameters to the http headers
        metadataHeaderValues.keySet().stream()
                .filter(parameter -> StringUtils.isNotEmpty(metadataHeaderValues.get(parameter)))
                .forEach(parameter -> httpRequest.setHeader(parameter, metadataHeaderValues.get(parameter)));
    }

    /**
     * Non-empty values store or overwrite; null or empty removes an existing key and logs it; an
     * absent key with an empty value does nothing. Example: setBuildSessionId("123") then
     * setBuildSessionId(null) leaves no build session key.
     */
    private static void putOrRemoveIfValueIsNull(String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            metadataHeaderValues.put(key, value);
        } else if (metadataHeaderValues.containsKey(key)) {
            LOG.debug("removing metadata key: {}", key);
            metadataHeaderValues.remove(key);
        }
    }

    // package private - for testing purposes
    static void clear() {
        // Removes every stored key for all threads; agent id and technology headers are still
        // written afterwards because they never live in the map.
        metadataHeaderValues.clear();
    }
}
