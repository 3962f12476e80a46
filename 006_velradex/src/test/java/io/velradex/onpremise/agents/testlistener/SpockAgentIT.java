/*
 * Compiles a Spock specification with Groovy's FileSystemCompiler in one child JVM, then runs it
 * on the JUnit Platform console launcher in another with the listener agent and sl.runSpock=true.
 * The class path lists Groovy, Spock and the JUnit Platform modules by jar name prefix. The first
 * run is checked only for its class file; the second is checked for the launcher summary and the
 * exact event list.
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
 * Runs a Spock spec (compiled by the Groovy compiler at run time) on the JUnit Platform console launcher with the
 * test listener agent: each feature's start, end and result (one fails) reach the replacement backend, reported
 * once, as Spock.
 */
public class SpockAgentIT extends AgentSampleRun {

    @Test
    public void reportsEachFeatureAndItsResult() throws Exception {
        Files.writeString(dir.resolve("CalculatorSpec.groovy"), "package com.acme\nclass CalculatorSpec extends spock.lang.Specification {\n"
                + "  def \"adds\"() { expect: 2 + 3 == 5 }\n  def \"multiplies wrongly\"() { expect: 2 * 3 == 7 }\n}\n");
        String cp = testJars("groovy-4", "spock-core", "junit-platform-commons", "junit-platform-engine", "junit-platform-launcher",
                "junit-platform-reporting", "junit-platform-console-1", "opentest4j", "apiguardian", "open-test-reporting");
        String out = exec(new ProcessBuilder(java(), "-cp", cp, "org.codehaus.groovy.tools.FileSystemCompiler", "-d", "classes",
                "CalculatorSpec.groovy").directory(dir.toFile()), dir.resolve("groovyc.txt"));
        assertTrue(out, Files.exists(dir.resolve("classes/com/acme/CalculatorSpec.class")));

        // sl.runSpock=true is appended after the shared settings, and the expected list has
        // exactly one start and one end per feature. A feature also reported a second time would
        // therefore break the equality.
        out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings() + ",sl.runSpock=true",
                "-cp", "classes" + File.pathSeparator + cp, "org.junit.platform.console.ConsoleLauncher", "execute",
                "--select-class", "com.acme.CalculatorSpec", "--disable-banner").directory(dir.toFile()), dir.resolve("out.txt"));
        // The launcher counts 1 success for adds and 1 failure for multiplies wrongly, whose 2 * 3
        // is 6, not 7.
        assertTrue(out, out.contains("Test Listener is running") && out.contains("1 tests successful") && out.contains("1 tests failed"));
        assertEquals(List.of("testStart com.acme.CalculatorSpec.adds Spock", "testEnd com.acme.CalculatorSpec.adds PASSED",
                "testStart com.acme.CalculatorSpec.multiplies wrongly Spock", "testEnd com.acme.CalculatorSpec.multiplies wrongly FAILED"),
                events());
    }
}
