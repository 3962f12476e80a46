/*
 * Checks that AgentId.getAgentId returns the same identifier on two calls in a row, so a
 * maintainer can rely on it being stable within the process.
 */
package io.velradex.onpremise.agents.infra.tests.env;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import org.junit.Assert;
import org.junit.Test;

public class AgentIdTest extends JUnitTestBase{

    @Test
    public void getAgentId_returnsTheSameValueOnNextCall(){
        String agentId = AgentId.getAgentId();
        Assert.assertEquals("Different value of agent Id on the next call", AgentId.getAgentId(), agentId);
    }
}
