/*
 * Writes a two-scenario feature and a step class into the run directory, compiles the steps
 * against the Cucumber jars, then launches the Cucumber CLI in a child JVM with the listener agent
 * attached. The assertions check the console summary, the exact order of the reported events and
 * the stored footprints. The feature text, the glue package and the expected names therefore have
 * to change together.
 */
package io.velradex.onpremise.agents.testlistener;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs a feature file of two scenarios (one fails) with Java step definitions through the Cucumber CLI with the
 * test listener agent: each scenario's start, end and result, and the step methods it covered, reach the server.
 */
public class CucumberAgentIT extends AgentSampleRun {

    @Test
    public void reportsEachScenarioWithItsResult() throws Exception {
        // The prefixes pick jars by name through testJars, and the one joined path string serves
        // twice: as the compile class path and, after the classes directory, as the run class
        // path.
        String jars = testJars("cucumber-", "gherkin-", "messages-", "datatable-", "docstring-", "tag-expressions-",
                "ci-environment-", "apiguardian-", "pretty-formatter-", "query-");
        // The second scenario gives 2 and 2 but expects 5, so its Then step is the one that fails.
        Files.writeString(Files.createDirectories(dir.resolve("features")).resolve("calc.feature"), "Feature: Calculator\n"
                + "  Scenario: adding\n    Given numbers 2 and 3\n    Then the sum is 5\n"
                + "  Scenario: wrong sum\n    Given numbers 2 and 2\n    Then the sum is 5\n");
        // sum throws an AssertionError when a + b differs from the expected sum, which Cucumber
        // counts as a failed scenario; a and b carry state from the Given step to the Then step
        // within a scenario.
        compile(jars, "CalcSteps.java", "package com.acme.steps; import io.cucumber.java.en.*; public class CalcSteps { int a, b;"
                + " @Given(\"numbers {int} and {int}\") public void numbers(int x, int y) { a = x; b = y; }"
                + " @Then(\"the sum is {int}\") public void sum(int s) { if (a + b != s) throw new AssertionError(\"got \" + (a + b)); } }");

        String out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(),
                "-cp", dir.resolve("classes") + File.pathSeparator + jars, "io.cucumber.core.cli.Main", "--glue", "com.acme.steps",
                "--plugin", "pretty", "--monochrome", "features").directory(dir.toFile()), dir.resolve("out.txt"));

        assertTrue(out, out.contains("Test Listener is running") && out.contains("2 scenarios (1 passed, 1 failed)"));
        // The expected names join the feature file name without its extension and the scenario
        // name with spaces turned into underscores: calc.feature and wrong sum give
        // calc.wrong_sum.
        assertEquals(List.of("testStart calc.adding Cucumber", "testEnd calc.adding PASSED", "testStart calc.wrong_sum Cucumber",
                "testEnd calc.wrong_sum FAILED"), events());
        String footprints = String.valueOf(server.stored("footprints"));
        // Looking for sum together with the failing scenario's name shows that code covered by a
        // failing scenario is still attributed to it.
        assertTrue(footprints, footprints.contains("com.acme.steps.CalcSteps.sum") && footprints.contains("testName=calc.wrong_sum"));
    }
}
