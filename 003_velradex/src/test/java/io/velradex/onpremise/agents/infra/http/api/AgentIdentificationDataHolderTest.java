/*
 * TestNG unit tests for the holder: each test stores values through some setters, builds a bare
 * request, calls setAgentMetadataHttpHeaders and reads the headers back. Holder state is static
 * and shared, so beforeMethod clears it before each test and no value leaks from one test into the
 * next. The three tests cover the single setters, the bulk AgentIdentificationData path, and
 * removal by passing null.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.core5.http.Header;
import io.velradex.onpremise.agents.infra.env.AgentId;

import java.net.URI;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class AgentIdentificationDataHolderTest {

    /**
     * Aliases of the production names, so assertions look up the exact strings the holder writes.
     */
    private static final String AGENT_TYPE_HEADER_NAME = AgentMetadataHeaders.AGENT_TYPE_HEADER_NAME;
    private static final String BUILD_SESSION_ID_HEADER_NAME = AgentMetadataHeaders.BUILD_SESSION_ID_HEADER_NAME;
    private static final String AGENT_ID_HEADER_NAME = AgentMetadataHeaders.AGENT_ID_HEADER_NAME;
    private static final String AGENT_VERSION_HEADER_NAME = AgentMetadataHeaders.AGENT_VERSION_HEADER_NAME;
    private static final String AGENT_TECHNOLOGY_HEADER_NAME = AgentMetadataHeaders.AGENT_TECHNOLOGY_HEADER_NAME;
    private static final String LAB_ID_HEADER_NAME = AgentMetadataHeaders.LAB_ID_HEADER_NAME;
    private static final String APP_NAME_HEADER_NAME = AgentMetadataHeaders.APP_NAME_HEADER_NAME;
    private static final String BUILD_NAME_HEADER_NAME = AgentMetadataHeaders.BUILD_NAME_HEADER_NAME;
    private static final String BRANCH_NAME_HEADER_NAME = AgentMetadataHeaders.BRANCH_NAME_HEADER_NAME;
    private static final String EXECUTION_ID_HEADER_NAME = AgentMetadataHeaders.EXECUTION_ID_HEADER_NAME;
    private static final String TEST_PROJECT_ID_HEADER_NAME = AgentMetadataHeaders.TEST_PROJECT_ID_HEADER_NAME;
    private static final String TARGET_TEST_PROJECT_ID_HEADER_NAME = AgentMetadataHeaders.TARGET_TEST_PROJECT_ID_HEADER_NAME;

    /**
     * Without this reset the execution id stored by the first test would survive into the
     * bulk-data test and break its assertNull.
     */
    @BeforeMethod
    public void beforeMethod() {
        cleanup();
    }

    /**
     * Covers the two-argument setAgentData plus every single setter, then checks each stored key
     * appears, and that agent id and technology appear without any setter.
     */
    @Test(groups = { "UnitTest" })
    public void shouldAddAllParametersToHttpHeaders() throws Exception {
        // Arrange
        String agentId = AgentId.getAgentId();
        String agentType = "AgentType";
        String agentVersion = "1.0.0";
        String bsId = "12345678";
        String branchName = "branchName";
        String buildName = "buildName";
        String labId = "labId";
        String appName = "appName";
        String executionId = "executionId";

        // Act
        AgentIdentificationDataHolder.setAgentData(agentType, agentVersion);
        AgentIdentificationDataHolder.setBranchName(branchName);
        AgentIdentificationDataHolder.setBuildName(buildName);
        AgentIdentificationDataHolder.setBuildSessionId(bsId);
        AgentIdentificationDataHolder.setLabId(labId);
        AgentIdentificationDataHolder.setAppName(appName);
        AgentIdentificationDataHolder.setExecutionId(executionId);

        HttpUriRequestBase httpRequest = createTestHttpRequest();
        AgentIdentificationDataHolder.setAgentMetadataHttpHeaders(httpRequest);

        // Assert
        Assert.assertEquals(httpRequest.getHeader(AGENT_TYPE_HEADER_NAME).getValue(), agentType);
        Assert.assertEquals(httpRequest.getHeader(BUILD_SESSION_ID_HEADER_NAME).getValue(), bsId);
        Assert.assertEquals(httpRequest.getHeader(AGENT_ID_HEADER_NAME).getValue(), agentId);
        Assert.assertEquals(httpRequest.getHeader(AGENT_TECHNOLOGY_HEADER_NAME).getValue(),
                AgentMetadataHeaders.AGENT_TECHNOLOGY_VALUE);
        Assert.assertEquals(httpRequest.getHeader(AGENT_VERSION_HEADER_NAME).getValue(), agentVersion);
        Assert.assertEquals(httpRequest.getHeader(LAB_ID_HEADER_NAME).getValue(), labId);
        Assert.assertEquals(httpRequest.getHeader(APP_NAME_HEADER_NAME).getValue(), appName);
        Assert.assertEquals(httpRequest.getHeader(BUILD_NAME_HEADER_NAME).getValue(), buildName);
        Assert.assertEquals(httpRequest.getHeader(BRANCH_NAME_HEADER_NAME).getValue(), branchName);
        Assert.assertEquals(httpRequest.getHeader(EXECUTION_ID_HEADER_NAME).getValue(), executionId);
    }

    /**
     * Arguments follow field order: agentType, agentVersion, labId, appName, branchName,
     * buildName, buildSessionId, testProjectId, targetTestProjectId. All are Strings, so a swapped
     * pair still compiles but lands under the wrong header.
     */
    @Test(groups = { "UnitTest" })
    public void shouldAddAllDataFromAgentIdentificationDataToHttpHeaders() throws Exception {
        // Arrange
        AgentIdentificationData agentIdentificationData = new AgentIdentificationData("AgentType",
                "1.0.0",
                "lab123",
                "appName",
                "branchName",
                "build1.0.0",
                "12345678",
                "Project1",
                "targetProject2");


        // Act
        AgentIdentificationDataHolder.setAgentIdentificationData(agentIdentificationData);

        HttpUriRequestBase httpRequest = createTestHttpRequest();
        AgentIdentificationDataHolder.setAgentMetadataHttpHeaders(httpRequest);

        // Assert
        Assert.assertEquals(httpRequest.getHeader(AGENT_TYPE_HEADER_NAME).getValue(), agentIdentificationData.getAgentType());
        Assert.assertEquals(httpRequest.getHeader(BUILD_SESSION_ID_HEADER_NAME).getValue(), agentIdentificationData.getBuildSessionId());
        Assert.assertEquals(httpRequest.getHeader(AGENT_VERSION_HEADER_NAME).getValue(), agentIdentificationData.getAgentVersion());
        Assert.assertEquals(httpRequest.getHeader(LAB_ID_HEADER_NAME).getValue(), agentIdentificationData.getLabId());
        Assert.assertEquals(httpRequest.getHeader(APP_NAME_HEADER_NAME).getValue(), agentIdentificationData.getAppName());
        Assert.assertEquals(httpRequest.getHeader(BUILD_NAME_HEADER_NAME).getValue(), agentIdentificationData.getBuildName());
        Assert.assertEquals(httpRequest.getHeader(BRANCH_NAME_HEADER_NAME).getValue(), agentIdentificationData.getBranchName());
        // Test project ids have no single setter in the holder; only setAgentIdentificationData
        // stores them.
        Assert.assertEquals(httpRequest.getHeader(TEST_PROJECT_ID_HEADER_NAME).getValue(), agentIdentificationData.getTestProjectId());
        Assert.assertEquals(httpRequest.getHeader(TARGET_TEST_PROJECT_ID_HEADER_NAME).getValue(), agentIdentificationData.getTargetTestProjectId());

        Assert.assertEquals(httpRequest.getHeader(AGENT_ID_HEADER_NAME).getValue(), AgentId.getAgentId());
        Assert.assertEquals(httpRequest.getHeader(AGENT_TECHNOLOGY_HEADER_NAME).getValue(),
                AgentMetadataHeaders.AGENT_TECHNOLOGY_VALUE);

        // setAgentIdentificationData leaves the execution id alone and beforeMethod cleared it, so
        // no header of that name exists and getHeader returns null.
        Header executionIdHeader = httpRequest.getHeader(EXECUTION_ID_HEADER_NAME);
        Assert.assertNull(executionIdHeader);
    }

    /**
     * Checks that a key first stored and then set to null is removed from the map and so sent as
     * no header at all.
     */
    @Test(groups = { "UnitTest" })
    public void shouldRemoveNullParameterAndNullParametersShouldNotBeSent() throws Exception {
        // Arrange
        String agentType = "agentType";
        String agentVersion = "1.0.0";
        String bsId = "12345678";

        // Act
        AgentIdentificationDataHolder.setAgentData(agentType, agentVersion); // call initially with non null
                                                                             // parameters
        AgentIdentificationDataHolder.setBuildSessionId(bsId); // call initially with non null parameters
        // Null takes the else branch of putOrRemoveIfValueIsNull: the key is present, so it is
        // removed and the removal logged.
        AgentIdentificationDataHolder.setBuildSessionId(null); // call after, but null this time

        HttpUriRequestBase httpRequest = createTestHttpRequest();
        AgentIdentificationDataHolder.setAgentMetadataHttpHeaders(httpRequest);

        // Assert
        Assert.assertEquals(httpRequest.getHeader(AGENT_TYPE_HEADER_NAME).getValue(), agentType);
        Assert.assertEquals(httpRequest.getHeader(AGENT_VERSION_HEADER_NAME).getValue(), agentVersion);

        // This header should not exist because it was sent as null
        Header bsIdHeader = httpRequest.getHeader(BUILD_SESSION_ID_HEADER_NAME);
        Assert.assertNull(bsIdHeader);
    }

    private static HttpUriRequestBase createTestHttpRequest() {
        // Method "test" and a relative URI are enough because the request only serves as a header
        // container and is never executed.
        return new HttpUriRequestBase("test", URI.create("test"));
    }

    /**
     * Uses the package-private clear, reachable because this test shares the holder's package.
     */
    private static void cleanup() {
        AgentIdentificationDataHolder.clear();
    }
}
