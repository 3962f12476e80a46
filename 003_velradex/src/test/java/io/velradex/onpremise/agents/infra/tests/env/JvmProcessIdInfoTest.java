/*
 * Tests JvmProcessIdInfo.get in two modes: with no override it must give a non-zero process id,
 * and with the fake-pid property set it must give JvmProcessIdInfo.TESTS_FAKE_PID.
 */
package io.velradex.onpremise.agents.infra.tests.env;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class JvmProcessIdInfoTest extends JUnitTestBase {

    /**
     * Clears the fake-pid property after every test, so a test that runs later reads the real
     * process id.
     */
    @After
    public void tearDown(){
        System.clearProperty("sl.tests.fakePid");
    }

    @Test
    public void get_returnsNoneZeroPid(){
        long pid = JvmProcessIdInfo.get();
        Assert.assertTrue(pid !=0);
    }

    @Test
    public void setFakePidPropertyAndGet_returnsFakePid(){
        // Turns on the test override before reading, so get must return the constant rather than
        // the real id.
        SystemPropertiesHelper.setProperty("sl.tests.fakePid", true);

        long pid = JvmProcessIdInfo.get();

        Assert.assertTrue(String.format("Expected pid=%s, but value=%s was recieved", JvmProcessIdInfo.TESTS_FAKE_PID, pid), pid == JvmProcessIdInfo.TESTS_FAKE_PID);
    }
}
