package io.velradex.onpremise.agents.testlistener;

import io.velradex.stubs.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static io.velradex.onpremise.agents.testlistener.JUnit5AgentIT.compile;
import static io.velradex.onpremise.agents.testlistener.JUnit5AgentIT.events;
import static io.velradex.onpremise.agents.testlistener.JUnit5AgentIT.java;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs a TestNG sample with the test listener agent against the replacement backend: the agent adds its TestNG
 * listener (from the embedded TestNG runtime jar) to the test class, each test's start, end and result reach the
 * server, and a test the server excludes is skipped on the next run.
 */
public class TestNGAgentIT {

    private static final String TEST = "com.acme.calc.CalculatorTest.";

    private StubServer server;
    private Path dir;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        dir = Files.createTempDirectory("tl-testng-it");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void reportsEachTestThenSkipsAnExcludedTest() throws Exception {
        String settings = JUnit5AgentIT.settings(server);
        String classpath = dir.resolve("classes") + File.pathSeparator + testJars("testng-", "jcommander-");
        compile(dir, classpath, "CalculatorTest.java", "package com.acme.calc; import org.testng.SkipException;"
                + " import org.testng.annotations.Test; import static org.testng.Assert.assertEquals; public class CalculatorTest {"
                + " @Test public void testAdd() { System.out.println(\"ran testAdd\"); assertEquals(2 + 3, 5); }"
                + " @Test public void testMul() { System.out.println(\"ran testMul\"); assertEquals(2 * 3, 7); }"
                + " @Test public void testLater() { throw new SkipException(\"later\"); }"
                + " @Test(enabled = false) public void testOff() { System.out.println(\"ran testOff\"); } }");
        ProcessBuilder run = new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings, "-cp", classpath,
                "org.testng.TestNG", "-usedefaultlisteners", "false", "-testclass", "com.acme.calc.CalculatorTest").directory(dir.toFile());

        String out = exec(run, dir.resolve("out.txt"));
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran testAdd") && out.contains("ran testMul"));
        List<String> events = events(server);
        for (String event : new String[] {"testStart " + TEST + "testAdd", "testEnd " + TEST + "testAdd PASSED",
                "testStart " + TEST + "testMul", "testEnd " + TEST + "testMul FAILED", "testEnd " + TEST + "testLater SKIPPED",
                "testEnd " + TEST + "testOff SKIPPED"}) {
            assertTrue(event + " in " + events, events.contains(event));
        }

        exclude(settings.replaceAll(".*sl\\.buildSessionId=([^,]+),.*", "$1"), TEST + "testMul");
        out = exec(run, dir.resolve("out2.txt"));
        assertTrue(out, out.contains("ran testAdd") && out.contains("Failures: 0"));
        assertFalse(out, out.contains("ran testMul"));
        List<String> all = events(server);
        assertTrue(all.toString(), all.subList(events.size(), all.size()).contains("testEnd " + TEST + "testMul SKIPPED"));
    }

    private void exclude(String bsId, String test) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getBaseUrl()
                        + "/v3/test-exclusions/" + bsId + "/Unit")).header("Content-Type", "application/json").timeout(Duration.ofSeconds(30))
                .PUT(HttpRequest.BodyPublishers.ofString("{\"excludedTests\":[{\"name\":\"" + test + "\",\"testFramework\":\"TestNG\"}]}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
    }
}
