/*
 * Unit tests for AgentIdentificationDataHolder, which is filled through static setters and then
 * copies its values into x-sl-* headers on an HttpUriRequestBase. The first test sets every field
 * and checks that each header carries its value, including an agent id the test never sets but
 * reads from AgentId. The second test checks that setting a field back to null removes its header.
 * Neither test resets the holder, and the second asserts only the fields it sets plus the absence
 * of the build session header.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.testng.Assert;
import org.testng.annotations.Test;
import io.velradex.onpremise.agents.infra.env.AgentId;

import java.net.URI;

public class AgentIdentificationDataHolderTest {
    /**
     * The tests fail if the holder writes header names that differ from these literals.
     */
    private static final String AGENT_TYPE_HEADER_NAME = "x-sl-agentType";
    private static final String BUILD_SESSION_ID_HEADER_NAME = "x-sl-bsid";
    private static final String AGENT_ID_HEADER_NAME = "x-sl-agentId";
    private static final String AGENT_VERSION_HEADER_NAME = "x-sl-agentVersion";
    private static final String LAB_ID_HEADER_NAME = "x-sl-labId";
    private static final String APP_NAME_HEADER_NAME = "x-sl-appName";
    private static final String BUILD_NAME_HEADER_NAME = "x-sl-buildName";
    private static final String BRANCH_NAME_HEADER_NAME = "x-sl-branchName";
    private static final String EXECUTION_ID_HEADER_NAME = "x-sl-executionId";

    @Test(groups = {"UnitTest"})
    public void shouldAddAllParametersToHttpHeaders() throws Exception {
        // Read before the call and compared with the x-sl-agentId header, so the test expects
        // repeated calls to AgentId.getAgentId to return the same value.
        String agentId = AgentId.getAgentId();

        String agentType = "AgentType";
        String agentVersion = "1.0.0";
        String bsId = "12345678";
        String branchName = "branchName";
        String buildName = "buildName";
        String labId = "labId";
        String appName = "appName";
        String executionId = "executionId";

        AgentIdentificationDataHolder.setAgentData(agentType, agentVersion);
        AgentIdentificationDataHolder.setBranchName(branchName);
        AgentIdentificationDataHolder.setBuildName(buildName);
        AgentIdentificationDataHolder.setBuildSessionId(bsId);
        AgentIdentificationDataHolder.setLabId(labId);
        AgentIdentificationDataHolder.setAppName(appName);
        AgentIdentificationDataHolder.setExecutionId(executionId);

        HttpUriRequestBase httpRequest = createTestHttpRequest();
        // The holder adds headers to the passed request in place, and the assertions read them
        // back from the same object.
        AgentIdentificationDataHolder.addAgentParametersToHttpHeaders(httpRequest);

        // getHeader returns null for an absent header, so a missing header here surfaces as a
        // NullPointerException rather than an assertion message.
        Assert.assertEquals(agentType, httpRequest.getHeader(AGENT_TYPE_HEADER_NAME).getValue());
        Assert.assertEquals(bsId, httpRequest.getHeader(BUILD_SESSION_ID_HEADER_NAME).getValue());
        Assert.assertEquals(agentId, httpRequest.getHeader(AGENT_ID_HEADER_NAME).getValue());
        Assert.assertEquals(agentVersion, httpRequest.getHeader(AGENT_VERSION_HEADER_NAME).getValue());
        Assert.assertEquals(labId, httpRequest.getHeader(LAB_ID_HEADER_NAME).getValue());
        Assert.assertEquals(appName, httpRequest.getHeader(APP_NAME_HEADER_NAME).getValue());
        Assert.assertEquals(buildName, httpRequest.getHeader(BUILD_NAME_HEADER_NAME).getValue());
        Assert.assertEquals(branchName, httpRequest.getHeader(BRANCH_NAME_HEADER_NAME).getValue());
        Assert.assertEquals(executionId, httpRequest.getHeader(EXECUTION_ID_HEADER_NAME).getValue());
    }


    @Test(groups = {"UnitTest"})
    public void shouldRemoveNullParameterAndNullParametersShouldNotBeSent() throws Exception {
        String agentType = "agentType";
        String agentVersion = "1.0.0";
        String bsId = "12345678";

        AgentIdentificationDataHolder.setAgentData(agentType, agentVersion);
        AgentIdentificationDataHolder.setBuildSessionId(bsId);
        // Setting a value and then null checks that null clears the earlier value instead of being
        // ignored.
        AgentIdentificationDataHolder.setBuildSessionId(null);

        HttpUriRequestBase httpRequest = createTestHttpRequest();
        AgentIdentificationDataHolder.addAgentParametersToHttpHeaders(httpRequest);

        Assert.assertEquals(agentType, httpRequest.getHeader(AGENT_TYPE_HEADER_NAME).getValue());
        Assert.assertEquals(agentVersion, httpRequest.getHeader(AGENT_VERSION_HEADER_NAME).getValue());
        // Checked as a missing header rather than an empty value, since the null field must
        // produce no header at all.
        Assert.assertNull(httpRequest.getHeader(BUILD_SESSION_ID_HEADER_NAME));
    }

    private static HttpUriRequestBase createTestHttpRequest() {
        // The method name and relative URI only make a header container; the request is never
        // sent.
        return new HttpUriRequestBase("test", URI.create("test"));
    }


}
