/*
 * Unit tests that drive VirtualAgentIdentificationDataHolder through shared static state. Each
 * test fills AgentIdentificationDataHolder with physical-agent values, registers a virtual agent,
 * applies the headers to a bare request and checks which headers are present. Neither holder is
 * cleared between tests, so values set by one test stay visible to the next. Each test therefore
 * sets up every value it later asserts instead of relying on what an earlier test set.
 */
package io.velradex.onpremise.agents.infra.http.api.virtualagents;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;

import java.net.URI;

import org.testng.Assert;
import org.testng.annotations.Test;

public class VirtualAgentIdentificationDataHolderTest {

    /**
     * Literal copies of the header names the code under test writes; renaming a header in
     * production requires the same change here.
     */
    private static final String AGENT_TYPE_HEADER_NAME = "x-sl-agentType";
    private static final String BUILD_SESSION_ID_HEADER_NAME = "x-sl-buildSessionId";
    private static final String AGENT_ID_HEADER_NAME = "x-sl-agentId";
    private static final String AGENT_VERSION_HEADER_NAME = "x-sl-agentVersion";
    private static final String AGENT_TECHNOLOGY_HEADER_NAME = "x-sl-agentTechnology";
    private static final String LAB_ID_HEADER_NAME = "x-sl-labId";
    private static final String APP_NAME_HEADER_NAME = "x-sl-appName";
    private static final String BUILD_NAME_HEADER_NAME = "x-sl-buildName";
    private static final String BRANCH_NAME_HEADER_NAME = "x-sl-branchName";
    private static final String EXECUTION_ID_HEADER_NAME = "x-sl-executionId";

    @Test(groups = {"UnitTest"})
    public void shouldAddVirtualAgentIdAndVirtualAgentBsIdHeader() throws Exception {
        //given
        String virtualAgentBsId = "54321";
        // The id is the real agent id plus the virtual build session id, such as
        // "<agentId>_54321"; the holder treats it only as a map key.
        String virtualAgentId = AgentId.getAgentId() + "_" + virtualAgentBsId;
        String bsId = "12345678";
        // The physical build session id 12345678 differs from 54321, so the first assertion shows
        // that the physical value is excluded and the virtual one is written.
        AgentIdentificationDataHolder.setBuildSessionId(bsId);
        VirtualAgentIdentificationDataHolder.putVirtualAgentData(virtualAgentId, virtualAgentBsId);
        HttpUriRequestBase httpRequest = createTestHttpRequest();
        //when
        VirtualAgentIdentificationDataHolder.setAgentMetadataHttpHeaders(virtualAgentId,httpRequest);
        //then
        Assert.assertEquals(httpRequest.getHeader(BUILD_SESSION_ID_HEADER_NAME).getValue(), virtualAgentBsId);
        // The agent id header comes from the registered virtual entry, not from the physical
        // agent.
        Assert.assertEquals(httpRequest.getHeader(AGENT_ID_HEADER_NAME).getValue(), virtualAgentId);

    }

    @Test(groups = {"UnitTest"})
    public void shouldAddAllParametersCommonWitPhysicalAgent() throws Exception {
        //given
        String virtualAgentBsId = "54321";
        String virtualAgentId = AgentId.getAgentId() + "_" + virtualAgentBsId;
        String agentType = "AgentType";
        String agentVersion = "1.0.0";
        String bsId = "12345678";
        String branchName = "branchName";
        String buildName = "buildName";
        String labId = "labId";
        String appName = "appName";
        String executionId = "executionId";
        // Every common value is set to a non-empty string, since the holder skips empty values and
        // the asserts below would then find no header.
        AgentIdentificationDataHolder.setAgentData(agentType, agentVersion);
        AgentIdentificationDataHolder.setBranchName(branchName);
        AgentIdentificationDataHolder.setBuildName(buildName);
        AgentIdentificationDataHolder.setBuildSessionId(bsId);
        AgentIdentificationDataHolder.setLabId(labId);
        AgentIdentificationDataHolder.setAppName(appName);
        AgentIdentificationDataHolder.setExecutionId(executionId);
        VirtualAgentIdentificationDataHolder.putVirtualAgentData(virtualAgentId, virtualAgentBsId);
        HttpUriRequestBase httpRequest = createTestHttpRequest();
        //when
        VirtualAgentIdentificationDataHolder.setAgentMetadataHttpHeaders(virtualAgentId,httpRequest);
        //then
        Assert.assertEquals(httpRequest.getHeader(AGENT_TYPE_HEADER_NAME).getValue(), agentType);
        // The holder always writes Java here; it is not taken from the physical data.
        Assert.assertEquals(httpRequest.getHeader(AGENT_TECHNOLOGY_HEADER_NAME).getValue(), "Java");
        Assert.assertEquals(httpRequest.getHeader(AGENT_VERSION_HEADER_NAME).getValue(), agentVersion);
        Assert.assertEquals(httpRequest.getHeader(LAB_ID_HEADER_NAME).getValue(), labId);
        Assert.assertEquals(httpRequest.getHeader(EXECUTION_ID_HEADER_NAME).getValue(), executionId);

    }

    @Test(groups = {"UnitTest"})
    public void shouldNotAddHeaderForAppBranchAndBuildName() throws Exception {
        //given
        String virtualAgentBsId = "54321";
        String virtualAgentId = AgentId.getAgentId() + "_" + virtualAgentBsId;
        String bsId = "12345678";
        String branchName = "branchName";
        String buildName = "buildName";
        String appName = "appName";
        AgentIdentificationDataHolder.setBranchName(branchName);
        AgentIdentificationDataHolder.setBuildName(buildName);
        AgentIdentificationDataHolder.setBuildSessionId(bsId);
        // App, branch and build name are non-empty, so their absence below can only come from the
        // physical-only exclusion, not from the empty-value filter.
        AgentIdentificationDataHolder.setAppName(appName);
        VirtualAgentIdentificationDataHolder.putVirtualAgentData(virtualAgentId, virtualAgentBsId);
        HttpUriRequestBase httpRequest = createTestHttpRequest();
        //when
        VirtualAgentIdentificationDataHolder.setAgentMetadataHttpHeaders(virtualAgentId, httpRequest);
        //then
        Assert.assertNull(httpRequest.getHeader(APP_NAME_HEADER_NAME));
        Assert.assertNull(httpRequest.getHeader(BUILD_NAME_HEADER_NAME));
        Assert.assertNull(httpRequest.getHeader(BRANCH_NAME_HEADER_NAME));

    }

    private static HttpUriRequestBase createTestHttpRequest() {
        // Any method name and relative URI will do, since the request is never sent and only its
        // headers are read.
        return new HttpUriRequestBase("test", URI.create("test"));
    }

}
