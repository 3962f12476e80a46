package io.velradex.onpremise.agents.testlistener;

import org.junit.Test;

import java.nio.file.Files;
import java.util.List;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs a Karate feature (a passing, a failing and an {@code @ignore} scenario, nothing external) through Karate's
 * runner with the test listener agent: each scenario's start, end and result reach the server, the ignored one as skipped.
 */
public class KarateAgentIT extends AgentSampleRun {

    /** Karate's run time class path (karate-core and what it brings). */
    private static final String KARATE_JARS = "karate- js- graal-sdk regex- truffle-api icu4j thymeleaf ognl javassist attoparser"
            + " unbescape slf4j-api logback- jcl-over-slf4j picocli json-path json-smart accessors-smart asm- classgraph httpclient-"
            + " httpcore- commons-codec antlr4 armeria netty- jackson- micrometer- HdrHistogram LatencyUtils reactive-streams snakeyaml fastcsv";

    @Test
    public void reportsEachScenarioWithItsResult() throws Exception {
        // "wrong sum" fails its match because 2 + 2 is 4. The @ignore scenario does not run, yet
        // it must still be reported as SKIPPED.
        Files.writeString(Files.createDirectories(dir.resolve("features")).resolve("calc.feature"), "Feature: Calculator\n"
                + "  Scenario: adding\n    * def a = 2 + 3\n    * match a == 5\n"
                + "  Scenario: wrong sum\n    * def a = 2 + 2\n    * match a == 5\n"
                + "  @ignore\n  Scenario: later\n    * match 1 == 1\n");
        // The jar list is split on single spaces into prefixes for testJars, so no entry may
        // contain a space.
        String out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(),
                "-cp", testJars(KARATE_JARS.split(" ")), "com.intuit.karate.Main", "-o", "target", "features")
                .directory(dir.toFile()), dir.resolve("out.txt"));

        // The summary string matches Karate's spacing exactly, so a change in its padding breaks
        // this check.
        assertTrue(out, out.contains("Test Listener is running") && out.contains("passed:     1 | failed: 1"));
        // Karate names a scenario by the feature's relative path plus a dot and the scenario name.
        // Unlike Cucumber, it keeps the spaces, as in "wrong sum".
        String feature = "features/calc.feature.";
        assertEquals(List.of("testStart " + feature + "adding Karate", "testEnd " + feature + "adding PASSED",
                "testStart " + feature + "wrong sum Karate", "testEnd " + feature + "wrong sum FAILED",
                "testStart " + feature + "later Karate", "testEnd " + feature + "later SKIPPED"), events());
    }
}
