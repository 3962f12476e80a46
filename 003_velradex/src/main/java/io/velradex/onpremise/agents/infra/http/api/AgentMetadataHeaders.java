/*
 * Header names, all with the x-sl- prefix, used both as keys in AgentIdentificationDataHolder's
 * map and as request header names, plus the fixed value of the technology header.
 */
package io.velradex.onpremise.agents.infra.http.api;

public class AgentMetadataHeaders {

    public static final String AGENT_TYPE_HEADER_NAME = "x-sl-agentType";
    public static final String BUILD_SESSION_ID_HEADER_NAME = "x-sl-buildSessionId";
    /**
     * Agent id and agent technology are never map keys; setAgentMetadataHttpHeaders writes them on
     * every request whatever the setters did.
     */
    public static final String AGENT_ID_HEADER_NAME = "x-sl-agentId";
    public static final String AGENT_VERSION_HEADER_NAME = "x-sl-agentVersion";
    public static final String AGENT_TECHNOLOGY_HEADER_NAME = "x-sl-agentTechnology";
    public static final String LAB_ID_HEADER_NAME = "x-sl-labId";
    public static final String APP_NAME_HEADER_NAME = "x-sl-appName";
    public static final String BUILD_NAME_HEADER_NAME = "x-sl-buildName";
    public static final String BRANCH_NAME_HEADER_NAME = "x-sl-branchName";
    public static final String EXECUTION_ID_HEADER_NAME = "x-sl-executionId";

    public static final String TEST_PROJECT_ID_HEADER_NAME = "x-sl-testProjectId";
    public static final String TARGET_TEST_PROJECT_ID_HEADER_NAME = "x-sl-targetTestProjectId";

    // Values
    public static final String AGENT_TECHNOLOGY_VALUE = "Java";
}
