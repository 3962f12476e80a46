/*
 * Compiles a two-test ScalaTest suite with the Scala compiler in one child JVM, then runs it with
 * ScalaTest's Runner in a second child JVM that carries the listener agent. The compile step is
 * checked through the class file it leaves, before the test run starts.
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
 * Runs a ScalaTest suite (compiled by scalac at run time) with ScalaTest's Runner and the test listener agent:
 * each test's start, end and result (one fails) reach the replacement backend as ScalaTest.
 */
public class ScalaTestAgentIT extends AgentSampleRun {

    @Test
    public void reportsEachTestAndItsResult() throws Exception {
        Files.writeString(dir.resolve("CalculatorSuite.scala"), "package com.acme\nclass CalculatorSuite extends org.scalatest.funsuite.AnyFunSuite {\n"
                + "  test(\"adds\") { assert(2 + 3 == 5) }\n  test(\"multiplies wrongly\") { assert(2 * 3 == 7) }\n}\n");
        Files.createDirectories(dir.resolve("classes"));
        // The same Scala jars serve both runs: -usejavacp lets scalac use them as its library, and
        // the runner gets them after classes.
        String cp = testJars("scala");
        String out = exec(new ProcessBuilder(java(), "-cp", cp, "scala.tools.nsc.Main", "-usejavacp", "-d", "classes",
                "CalculatorSuite.scala").directory(dir.toFile()), dir.resolve("scalac.txt"));
        // The compiler's output is used only as the failure message; the class file's presence is
        // what shows compilation worked.
        assertTrue(out, Files.exists(dir.resolve("classes/com/acme/CalculatorSuite.class")));

        // -oW reports to standard output without colour, so the summary text matches plainly, and
        // -s selects the single suite.
        out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(), "-cp", "classes" + File.pathSeparator + cp,
                "org.scalatest.tools.Runner", "-oW", "-s", "com.acme.CalculatorSuite").directory(dir.toFile()), dir.resolve("out.txt"));
        assertTrue(out, out.contains("Test Listener is running") && out.contains("Tests: succeeded 1, failed 1"));
        // Each name joins the suite's class name and the test's text verbatim, with spaces kept;
        // the failing test is multiplies wrongly, since 2 * 3 is 6, not 7.
        assertEquals(List.of("testStart com.acme.CalculatorSuite.adds ScalaTest", "testEnd com.acme.CalculatorSuite.adds PASSED",
                "testStart com.acme.CalculatorSuite.multiplies wrongly ScalaTest", "testEnd com.acme.CalculatorSuite.multiplies wrongly FAILED"),
                events());
    }
}
