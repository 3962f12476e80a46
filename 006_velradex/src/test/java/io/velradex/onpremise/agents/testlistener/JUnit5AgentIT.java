package io.velradex.onpremise.agents.testlistener;

import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.tools.ToolProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.createBuildSession;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs a JUnit 5 (Jupiter) sample with the console launcher and the test listener agent against the replacement
 * backend: each test's start and end reach the server, with its result (passed, failed, disabled = skipped).
 */
public class JUnit5AgentIT {

    private StubServer server;
    private Path dir;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        dir = Files.createTempDirectory("tl-junit5-it");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void reportsStartEndAndResultOfEachTest() throws Exception {
        String console = testJars("junit-platform-console-standalone");
        compile(dir, console, "CalculatorTest.java", "package com.acme.calc; import org.junit.jupiter.api.*;"
                + " import static org.junit.jupiter.api.Assertions.assertEquals; class CalculatorTest {"
                + " @Test void testAdd() { System.out.println(\"ran testAdd\"); assertEquals(5, 2 + 3); }"
                + " @Test void testMul() { System.out.println(\"ran testMul\"); assertEquals(7, 2 * 3); }"
                + " @Test @Disabled(\"off\") void testOff() { System.out.println(\"ran testOff\"); } }");
        String out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(server), "-jar", console,
                "execute", "-cp", dir.resolve("classes").toString(), "--select-class", "com.acme.calc.CalculatorTest")
                .directory(dir.toFile()), dir.resolve("out.txt"));
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran testAdd") && out.contains("ran testMul"));
        assertFalse(out, out.contains("ran testOff"));

        List<String> events = events(server);
        String test = "com.acme.calc.CalculatorTest.";
        for (String event : new String[] {"testStart " + test + "testAdd", "testEnd " + test + "testAdd PASSED",
                "testStart " + test + "testMul", "testEnd " + test + "testMul FAILED", "testEnd " + test + "testOff SKIPPED"}) {
            assertTrue(event + " in " + events, events.contains(event));
        }
    }

    /** Agent options for a JVM that runs tests, with a token and a build session of the server. */
    static String settings(StubServer server) throws Exception {
        String token = StubToken.token(server.getBaseUrl(), "customer");
        return "sl.token=" + token + ",sl.buildSessionId=" + createBuildSession(server, token)
                + ",sl.appName=sample,sl.includes=com.acme.*,sl.testStage=Unit,sl.anonymousExecution=false";
    }

    /** The test events the server stored, in order, as "type testName[ result]". */
    @SuppressWarnings("unchecked")
    static List<String> events(StubServer server) {
        List<String> events = new ArrayList<>();
        for (Map<String, Object> record : server.stored("test-events")) {
            for (Map<String, Object> event : (List<Map<String, Object>>) ((Map<String, Object>) record.get("body")).get("events")) {
                events.add(event.get("type") + " " + event.get("testName") + (event.get("result") == null ? "" : " " + event.get("result")));
            }
        }
        return events;
    }

    /** Compiles one test class of package com.acme.calc into dir/classes. */
    static void compile(Path dir, String classpath, String file, String source) throws Exception {
        Path src = Files.createDirectories(dir.resolve("src")).resolve(file);
        Files.writeString(src, source);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", classpath, "-d", dir.resolve("classes").toString(), src.toString()));
    }

    static String java() {
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }
}
