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
import static org.junit.Assert.assertTrue;

/**
 * Runs a feature file of two scenarios (one fails) with Java step definitions through the Cucumber CLI with the
 * test listener agent: each scenario's start, end and result, and the step methods it covered, reach the server.
 */
public class CucumberAgentIT {

    private StubServer server;
    private Path dir;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        dir = Files.createTempDirectory("cucumber-agent-it");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void reportsEachScenarioWithItsResult() throws Exception {
        String jars = testJars("cucumber-", "gherkin-", "messages-", "datatable-", "docstring-", "tag-expressions-",
                "ci-environment-", "apiguardian-", "pretty-formatter-", "query-");
        Files.writeString(Files.createDirectories(dir.resolve("features")).resolve("calc.feature"), "Feature: Calculator\n"
                + "  Scenario: adding\n    Given numbers 2 and 3\n    Then the sum is 5\n"
                + "  Scenario: wrong sum\n    Given numbers 2 and 2\n    Then the sum is 5\n");
        Path steps = Files.createDirectories(dir.resolve("src/com/acme/steps")).resolve("CalcSteps.java");
        Files.writeString(steps, "package com.acme.steps; import io.cucumber.java.en.*; public class CalcSteps { int a, b;"
                + " @Given(\"numbers {int} and {int}\") public void numbers(int x, int y) { a = x; b = y; }"
                + " @Then(\"the sum is {int}\") public void sum(int s) { if (a + b != s) throw new AssertionError(\"got \" + (a + b)); } }");
        String classes = dir.resolve("classes").toString();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", jars, "-d", classes, steps.toString()));

        String token = StubToken.token(server.getBaseUrl(), "customer");
        String agent = "-javaagent:" + listenerJar() + "=sl.token=" + token + ",sl.buildSessionId=" + createBuildSession(server, token)
                + ",sl.appName=sample,sl.includes=com.acme.*,sl.testStage=Unit,sl.anonymousExecution=false";
        String out = exec(new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), agent,
                "-cp", classes + File.pathSeparator + jars, "io.cucumber.core.cli.Main", "--glue", "com.acme.steps", "--plugin", "pretty",
                "--monochrome", "features").directory(dir.toFile()), dir.resolve("out.txt"));

        assertTrue(out, out.contains("Test Listener is running") && out.contains("2 scenarios (1 passed, 1 failed)"));
        assertEquals(List.of("testStart calc.adding Cucumber", "testEnd calc.adding PASSED", "testStart calc.wrong_sum Cucumber",
                "testEnd calc.wrong_sum FAILED"), events(server));
        String footprints = String.valueOf(server.stored("footprints"));
        assertTrue(footprints, footprints.contains("com.acme.steps.CalcSteps.sum") && footprints.contains("testName=calc.wrong_sum"));
    }

    /** The test events the server stored, in order, each as "type testName testFramework|result". */
    @SuppressWarnings("unchecked")
    static List<String> events(StubServer server) {
        List<String> events = new ArrayList<>();
        for (Map<String, Object> batch : server.stored("test-events")) {
            for (Map<String, Object> event : (List<Map<String, Object>>) ((Map<String, Object>) batch.get("body")).get("events")) {
                events.add(event.get("type") + " " + event.get("testName") + " "
                        + ("testStart".equals(event.get("type")) ? event.get("testFramework") : event.get("result")));
            }
        }
        return events;
    }
}
