/*
 * Compiles a three-method Jupiter test class in the run directory and runs it through the
 * standalone console launcher jar with the listener agent attached. Both tests go through
 * runCalculatorTest, so each compiles and launches the same sample. The first checks the console
 * output and the reported events. The second places a local configuration file and a remote
 * configuration on the server before the run, then reads the stage back from the stored execution.
 */
package io.velradex.onpremise.agents.testlistener;

import org.junit.Test;

import java.nio.file.Files;
import java.util.List;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs a JUnit 5 (Jupiter) sample with the console launcher and the test listener agent against the replacement
 * backend: each test's start and end reach the server, with its result (passed, failed, disabled = skipped); the
 * remote configuration applies also when a configuration file is loaded.
 */
public class JUnit5AgentIT extends AgentSampleRun {

    @Test
    public void reportsStartEndAndResultOfEachTest() throws Exception {
        String out = runCalculatorTest();
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran testAdd") && out.contains("ran testMul"));
        // testOff is @Disabled, so its body must never run, yet it still has to be reported, as
        // SKIPPED.
        assertFalse(out, out.contains("ran testOff"));

        List<String> events = events();
        String test = "com.acme.calc.CalculatorTest.";
        // Membership is checked instead of list equality, so the order across tests is not
        // asserted; the expected set holds only a testEnd for testOff, with no testStart.
        for (String event : new String[] {"testStart " + test + "testAdd JUnit5", "testEnd " + test + "testAdd PASSED",
                "testStart " + test + "testMul JUnit5", "testEnd " + test + "testMul FAILED", "testEnd " + test + "testOff SKIPPED"}) {
            assertTrue(event + " in " + events, events.contains(event));
        }
    }

    @Test
    public void appliesTheRemoteConfigurationNextToAConfigurationFile() throws Exception {
        Files.writeString(dir.resolve("velradex-configuration.json"), "{\"appName\":\"sample\"}");
        // The file sets only appName while the remote configuration sets testStage, so Remote
        // Tests in the stored execution can have come only from the server's answer.
        put("/v2/agents/configuration", "{\"testStage\":\"Remote Tests\"}");
        runCalculatorTest();
        assertEquals("Remote Tests", server.stored("executions").get(0).get("testStage"));
    }

    private String runCalculatorTest() throws Exception {
        String console = testJars("junit-platform-console-standalone");
        compile(console, "CalculatorTest.java", "package com.acme.calc; import org.junit.jupiter.api.*;"
                + " import static org.junit.jupiter.api.Assertions.assertEquals; class CalculatorTest {"
                + " @Test void testAdd() { System.out.println(\"ran testAdd\"); assertEquals(5, 2 + 3); }"
                + " @Test void testMul() { System.out.println(\"ran testMul\"); assertEquals(7, 2 * 3); }"
                + " @Test @Disabled(\"off\") void testOff() { System.out.println(\"ran testOff\"); } }");
        // With -jar the launcher jar is the whole JVM class path, so the compiled classes are
        // passed on the launcher's own -cp option after execute.
        return exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(), "-jar", console,
                "execute", "-cp", dir.resolve("classes").toString(), "--select-class", "com.acme.calc.CalculatorTest")
                .directory(dir.toFile()), dir.resolve("out.txt"));
    }
}
