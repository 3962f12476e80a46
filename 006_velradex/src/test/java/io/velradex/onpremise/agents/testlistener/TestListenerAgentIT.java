/*
 * Compiles a sample project in setUp, then uses it two ways. The first test runs the JUnit 4 tests
 * twice with the agent on the command line, reading testMul's name back from the server's stored
 * events to exclude it between the two runs. The second starts WaitingRunner with no agent,
 * attaches the agent to it and opens an execution with the listener jar's start command. Only then
 * does it let the application greet, by writing the go file. The settings field and classpath()
 * tie the compile, the runs and the attach to the same token, build session and classes.
 */
package io.velradex.onpremise.agents.testlistener;

import org.junit.Before;
import org.junit.Test;

import javax.tools.ToolProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the JUnit 4 tests of a small sample project with the test listener agent (given at start, then attached to
 * a running application) against the replacement backend: the tests and the sample methods they covered reach the
 * server, a test the server excludes is skipped, and the application's code used after the attach reaches the server
 * under the execution opened with the CLI's start.
 */
public class TestListenerAgentIT extends AgentSampleRun {

    /**
     * The same stage is given to the agent settings, to the CLI start and to the exclusion, so an
     * excluded test is looked up under the stage the runs report.
     */
    private static final String STAGE = "Unit Tests";

    /**
     * Set in setUp from the inherited token and bsId, and shared by both command-line runs of the
     * first test.
     */
    private String settings;

    @Before
    public void setUp() throws Exception {
        settings = "sl.token=" + token + ",sl.buildSessionId=" + bsId + ",sl.appName=sample,sl.includes=com.acme.*,sl.testStage=" + STAGE
                + ",sl.anonymousExecution=false";
        compileSample();
    }

    @Test
    public void reportsTestsAndFootprintsThenSkipsAnExcludedTest() throws Exception {
        String out = runSample("-javaagent:" + listenerJar() + "=" + settings);
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran testAdd") && out.contains("ran testMul"));
        // Events are checked through one string form of the whole stored list, so each test name
        // need only appear somewhere in it.
        String events = String.valueOf(server.stored("test-events"));
        for (String test : new String[] {"testAdd", "testMul", "testGreet"}) {
            assertTrue(test + " in " + events, events.contains(test));
        }
        assertTrue(events, events.contains("testStart") && events.contains("testEnd") && events.contains("result=PASSED"));
        String footprints = String.valueOf(server.stored("footprints"));
        assertTrue(footprints, footprints.contains("com.acme.calc.Calculator.add") && footprints.contains("testAdd")
                && footprints.contains("com.acme.calc.Calculator.mul") && footprints.contains("com.acme.calc.Greeter.greet"));

        // The exclusion uses the name the server received, so it depends on the first run having
        // stored an event for testMul.
        excludeOnServer("testMul");
        out = runSample("-javaagent:" + listenerJar() + "=" + settings);
        assertTrue(out, out.contains("ran testAdd") && out.contains("ran testGreet"));
        assertFalse(out, out.contains("ran testMul"));
    }

    @Test
    public void attachesToARunningApplication() throws Exception {
        Path go = dir.resolve("go");
        // The child's combined output goes to attach.txt, which is read only after the process is
        // killed, to check that the agent started inside it.
        Process process = new ProcessBuilder(java(), "-cp", classpath(), "com.acme.calc.WaitingRunner", go.toString())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("attach.txt").toFile()).start();
        try {
            // The attach targets the child by its pid. These options carry a lab id and
            // executionQueryIntervalMS=1000 but no test stage; the stage is given later by the
            // start command.
            com.sun.tools.attach.VirtualMachine vm = com.sun.tools.attach.VirtualMachine.attach(String.valueOf(process.pid()));
            try {
                vm.loadAgent(listenerJar(), "sl.token=" + token + ",sl.buildSessionId=" + bsId
                        + ",sl.labId=lab-1,sl.includes=com.acme.*,sl.footprintsSettings.executionQueryIntervalMS=1000");
            } finally {
                // Detaching in finally releases the attach connection whether or not loading the
                // agent threw.
                vm.detach();
            }
            // start opens an execution for lab-1 under STAGE; once its output shows no ERROR, the
            // first stored execution is taken to be that one.
            String out = exec(new ProcessBuilder(java(), "-jar", listenerJar(), "start", "-token", token, "-buildsessionid", bsId,
                    "-labid", "lab-1", "-testStage", STAGE).directory(dir.toFile()), dir.resolve("start.txt"));
            assertTrue(out, !out.contains("ERROR"));
            String executionId = String.valueOf(server.stored("executions").get(0).get("executionId"));
            // Writing go ends WaitingRunner's wait loop, which allows up to 1200 checks of 100 ms,
            // about two minutes, so greet is called only after the execution exists.
            Files.writeString(go, "go");
            // The supplier yields null until Greeter.greet appears in the stored footprints, then
            // yields the whole stored text for the executionId check.
            String footprints = await(() -> {
                String stored = String.valueOf(server.stored("footprints"));
                return stored.contains("com.acme.calc.Greeter.greet") ? stored : null;
            });
            assertTrue(footprints, footprints.contains("executionId=" + executionId));
        } finally {
            // Without this, the runner would keep greeting for up to 1200 more iterations of 100
            // ms.
            process.destroyForcibly();
        }
        String out = Files.readString(dir.resolve("attach.txt"));
        assertTrue(out, out.contains("Test Listener is running") && !out.contains("NullPointerException"));
    }

    /**
     * Splits each stored event's string form on commas, braces and brackets and keeps the part
     * after testName= that contains the given test. A later match overwrites an earlier one, so
     * the last event naming the test wins.
     */
    private void excludeOnServer(String test) throws Exception {
        String name = null;
        for (Object event : server.stored("test-events")) {
            for (String part : String.valueOf(event).split("[,{}\\[\\]]")) {
                if (part.trim().startsWith("testName=") && part.contains(test)) {
                    name = part.trim().substring("testName=".length());
                }
            }
        }
        // Excluding needs the exact reported name, so a first run that stored no event for the
        // test fails here rather than excluding nothing.
        assertTrue("no test event names " + test, name != null);
        exclude(STAGE, name, "JUnit4");
    }

    private String runSample(String agent) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(java(), agent, "-cp", classpath(), "org.junit.runner.JUnitCore",
                "com.acme.calc.CalculatorTest", "com.acme.calc.GreeterTest"));
        return exec(new ProcessBuilder(cmd).directory(dir.toFile()), dir.resolve("out.txt"));
    }

    /** A sample project: two classes, their JUnit 4 tests, and an application that waits for a file, then greets. */
    private void compileSample() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/com/acme/calc"));
        Files.writeString(src.resolve("Calculator.java"), "package com.acme.calc; public class Calculator {"
                + " public int add(int a, int b) { return a + b; } public int mul(int a, int b) { return a * b; } }");
        Files.writeString(src.resolve("Greeter.java"), "package com.acme.calc; public class Greeter {"
                + " public String greet(String n) { return \"hello \" + n; } }");
        Files.writeString(src.resolve("CalculatorTest.java"), "package com.acme.calc; import org.junit.Test;"
                + " import static org.junit.Assert.assertEquals; public class CalculatorTest {"
                + " @Test public void testAdd() { System.out.println(\"ran testAdd\"); assertEquals(5, new Calculator().add(2, 3)); }"
                + " @Test public void testMul() { System.out.println(\"ran testMul\"); assertEquals(6, new Calculator().mul(2, 3)); } }");
        Files.writeString(src.resolve("GreeterTest.java"), "package com.acme.calc; import org.junit.Test;"
                + " import static org.junit.Assert.assertEquals; public class GreeterTest {"
                + " @Test public void testGreet() { System.out.println(\"ran testGreet\"); assertEquals(\"hello x\", new Greeter().greet(\"x\")); } }");
        Files.writeString(src.resolve("WaitingRunner.java"), "package com.acme.calc; import java.nio.file.*;"
                + " public class WaitingRunner { public static void main(String[] a) throws Exception {"
                + " for (int i = 0; i < 1200 && !Files.exists(Paths.get(a[0])); i++) Thread.sleep(100);"
                + " for (int i = 0; i < 1200; i++) { new Greeter().greet(\"x\"); Thread.sleep(100); } } }");
        // All files in the source directory go into one javac call, so the tests and WaitingRunner
        // compile together with Calculator and Greeter.
        List<String> args = new ArrayList<>(List.of("-cp", classpath(), "-d", dir.resolve("classes").toString()));
        try (Stream<Path> files = Files.list(src)) {
            files.forEach(f -> args.add(f.toString()));
        }
        // With null streams the compiler uses the standard streams, and it returns 0 only when
        // compilation succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    private String classpath() throws Exception {
        // The JUnit and Hamcrest jars are located from classes this test itself loaded, so the
        // sample compiles and runs on the same versions as this build.
        return String.join(File.pathSeparator, dir.resolve("classes").toString(), jarOf(org.junit.Test.class), jarOf(org.hamcrest.Matcher.class));
    }

    private static String jarOf(Class<?> type) throws Exception {
        // The code source location is the jar or directory the type was loaded from; going through
        // a URI turns escaped characters, such as spaces, back into a usable file path.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
