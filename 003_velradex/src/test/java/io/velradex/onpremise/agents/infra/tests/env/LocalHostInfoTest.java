/*
 * Checks that LocalHostInfo.get yields a host name that StringUtils.isNotEmpty accepts, so the
 * result is usable as a label.
 */
package io.velradex.onpremise.agents.infra.tests.env;

import io.velradex.onpremise.agents.infra.env.LocalHostInfo;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import org.junit.Assert;
import org.junit.Test;

public class LocalHostInfoTest extends JUnitTestBase{

    @Test
    public void get_returnsNotEmptyHostName(){
        String hostName = LocalHostInfo.get();
        Assert.assertTrue(StringUtils.isNotEmpty(hostName));
    }

}
