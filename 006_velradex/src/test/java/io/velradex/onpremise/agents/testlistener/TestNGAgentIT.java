package io.velradex.onpremise.agents.testlistener;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs a TestNG sample with the test listener agent against the replacement backend: the agent adds its TestNG
 * listener (from the embedded TestNG runtime jar) to the test class, each test's start, end and result reach the
 * server, and a test the server excludes is skipped on the next run.
 */
public class TestNGAgentIT extends AgentSampleRun {

    private static final String TEST = "com.acme.calc.CalculatorTest.";

    @Test
    public void reportsEachTestThenSkipsAnExcludedTest() throws Exception {
        String classpath = dir.resolve("classes") + File.pathSeparator + testJars("testng-", "jcommander-");
        compile(classpath, "CalculatorTest.java", "package com.acme.calc; import org.testng.SkipException;"
                + " import org.testng.annotations.Test; import static org.testng.Assert.assertEquals; public class CalculatorTest {"
                + " @Test public void testAdd() { System.out.println(\"ran testAdd at line \" + new Throwable().getStackTrace()[0].getLineNumber()); assertEquals(2 + 3, 5); }"
                + " @Test public void testMul() { System.out.println(\"ran testMul\"); assertEquals(2 * 3, 7); }"
                + " @Test public void testLater() { throw new SkipException(\"later\"); }"
                + " @Test(enabled = false) public void testOff() { System.out.println(\"ran testOff\"); } }");
        ProcessBuilder run = new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(), "-cp", classpath,
                "org.testng.TestNG", "-usedefaultlisteners", "false", "-testclass", "com.acme.calc.CalculatorTest").directory(dir.toFile());

        String out = exec(run, dir.resolve("out.txt"));
        // the listener is added to the test class without dropping its debug information
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran testAdd at line 1") && out.contains("ran testMul"));
        List<String> events = events();
        for (String event : new String[] {"testStart " + TEST + "testAdd TestNG", "testEnd " + TEST + "testAdd PASSED",
                "testStart " + TEST + "testMul TestNG", "testEnd " + TEST + "testMul FAILED", "testEnd " + TEST + "testLater SKIPPED",
                "testEnd " + TEST + "testOff SKIPPED"}) {
            assertTrue(event + " in " + events, events.contains(event));
        }

        exclude("Unit", TEST + "testMul", "TestNG");
        out = exec(run, dir.resolve("out2.txt"));
        assertTrue(out, out.contains("ran testAdd") && out.contains("Failures: 0"));
        assertFalse(out, out.contains("ran testMul"));
        List<String> all = events();
        assertTrue(all.toString(), all.subList(events.size(), all.size()).contains("testEnd " + TEST + "testMul SKIPPED"));
    }
}
