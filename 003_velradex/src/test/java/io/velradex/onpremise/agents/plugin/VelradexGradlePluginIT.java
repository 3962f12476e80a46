/*
 * Each test writes a fresh one-class Java project into a temporary folder and runs the host's
 * gradle on it as a child process, with the output captured in gradle.log. It then checks that
 * output and what the StubServer stored under build-sessions, buildmaps, executions and
 * build-ends. setUp skips every test when no executable gradle is found on PATH. The plugin and
 * agent jars are taken from the folder named by the velradex.jars system property. JUnit and
 * Hamcrest reach the project's test classpath as files, from the locations their loaded classes
 * came from.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;
import org.hamcrest.Matcher;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs {@code gradle test} (the host's Gradle, offline) on a small Java project that applies the plugin from
 * velradex-gradle-plugin.jar, against the replacement backend: the build scanner maps the classes after
 * {@code classes}, the test task runs with the test listener, the end of the build is reported, an old Jacoco is
 * disabled; runTestOnly runs only the listener, also for the root's ':test' key; a test task outside testTasksAndStages
 * still gets the scanner.
 */
public class VelradexGradlePluginIT {

    private StubServer server;
    private Path dir;

    @Before
    public void setUp() throws Exception {
        // An Assume rather than an assert: without gradle the tests are skipped, not failed, and
        // neither the server nor the folder is created, which is why tearDown checks both for
        // null.
        Assume.assumeTrue("no 'gradle' on PATH: install it (apt-get install -y gradle) to run the Gradle plugin IT", gradleOnPath());
        server = StubServer.start(0);
        dir = Files.createTempDirectory("gradle-plugin-it");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (dir != null) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order visits children before their parents, so each folder is already
                // empty when File.delete reaches it; the results of delete are ignored.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void scansTestsWithTheListenerAndReportsTheBuildEnd() throws Exception {
        // The old Jacoco tool version is applied ahead of the plugin so that the disabling message
        // checked next shows up in Gradle's output.
        String out = gradleTest("apply plugin: 'jacoco'\njacoco { toolVersion = '0.7.9' }\n", "");

        assertTrue(out, out.contains("Disabling Jacoco since it's not compatible with Velradex"));
        assertEquals(1, server.stored("build-sessions").size());
        List<Map<String, Object>> maps = server.stored("buildmaps");
        assertEquals(1, maps.size());
        assertTrue(String.valueOf(maps.get(0)), String.valueOf(maps.get(0)).contains("demo/Calc"));
        assertListenerRan(out);
        List<Map<String, Object>> ends = server.stored("build-ends");
        assertEquals(1, ends.size());
        // The stored map is checked through its toString, so "success=true" matches a status entry
        // whose success value is true.
        assertTrue(String.valueOf(ends.get(0)), String.valueOf(ends.get(0)).contains("success=true"));
    }

    @Test
    public void runTestOnlyRunsNoScanner() throws Exception {
        String out = gradleTest("", "runTestOnly = true\n");

        assertListenerRan(out);
        // No build map shows the scanner did not run, while assertListenerRan shows the listener
        // still did.
        assertEquals(0, server.stored("buildmaps").size());
    }

    @Test
    public void rootTestTaskKeyedWithAColonGetsTheListener() throws Exception {
        // The key ':test', with its leading colon, must still select the root project's test task,
        // since the listener and its Unit Tests execution are asserted.
        assertListenerRan(gradleTest("", "runTestOnly = true\ntestTasksAndStages = [':test': 'Unit Tests']\n"));
    }

    @Test
    public void testTaskOutsideTestTasksAndStagesStillGetsTheScanner() throws Exception {
        String out = gradleTest("", "testTasksAndStages = ['integrationTest': 'Integration Tests']\n");

        // No -javaagent in the output and no executions means the test task, which is not named in
        // testTasksAndStages, ran without the listener, yet one build map and one build end were
        // still sent.
        assertFalse(out, out.contains("-javaagent:"));
        assertEquals(0, server.stored("executions").size());
        assertEquals(1, server.stored("buildmaps").size());
        assertEquals(1, server.stored("build-ends").size());
    }

    /** The test JVM got the listener agent, the tests passed under it, and one Unit Tests execution started and ended. */
    private void assertListenerRan(String out) throws Exception {
        assertTrue(out, out.contains("-javaagent:" + jar("velradex-test-listener.jar"))
                && out.contains("VelraDex Test Listener was invoked"));
        // Gradle's XML report for demo.CalcTest shows that the single test ran and passed with the
        // agent attached.
        String report = new String(Files.readAllBytes(
                dir.resolve("build/test-results/test/TEST-demo.CalcTest.xml")), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("tests=\"1\"") && report.contains("failures=\"0\""));
        List<Map<String, Object>> executions = server.stored("executions");
        assertEquals(1, executions.size());
        assertEquals("Unit Tests", executions.get(0).get("testStage"));
        assertEquals("ended", executions.get(0).get("status"));
    }

    /** Writes the project (build script head, velradex settings) and runs "gradle test"; returns Gradle's output. */
    private String gradleTest(String buildHead, String velradexSettings) throws Exception {
        Files.writeString(dir.resolve("settings.gradle"), "rootProject.name = 'demo'\n");
        // The plugin jar goes on the buildscript classpath by absolute path and the plugin is
        // applied by class name; buildHead sits between the java plugin and that line, and
        // velradexSettings closes the velradex block after the fixed settings.
        Files.writeString(dir.resolve("build.gradle"), "buildscript { dependencies { classpath files('"
                + jar("velradex-gradle-plugin.jar") + "') } }\n"
                + "apply plugin: 'java'\n" + buildHead
                + "apply plugin: io.velradex.onpremise.agents.plugin.VelradexPlugin\n"
                + "dependencies { testCompile files('" + location(Test.class) + "', '" + location(Matcher.class) + "') }\n"
                + "velradex {\n"
                + "token = '" + StubToken.token(server.getBaseUrl(), "customer") + "'\n"
                + "appName = 'demo'\nbranch = 'main'\nbuild = '1'\ncreateBuildSessionId = true\npackagesIncluded = 'demo.*'\n"
                + "buildScannerJar = '" + jar("velradex-build-scanner.jar") + "'\n"
                + "testListenerJar = '" + jar("velradex-test-listener.jar") + "'\n"
                + velradexSettings + "}\n");
        Path main = Files.createDirectories(dir.resolve("src/main/java/demo"));
        Files.writeString(main.resolve("Calc.java"), "package demo; public class Calc { public int add(int a, int b) { return a + b; } }");
        Path test = Files.createDirectories(dir.resolve("src/test/java/demo"));
        Files.writeString(test.resolve("CalcTest.java"), "package demo; public class CalcTest {"
                + " @org.junit.Test public void adds() { org.junit.Assert.assertEquals(3, new Calc().add(1, 2)); } }");

        // --no-daemon and a Gradle home inside the temporary folder give each run its own process
        // and caches; --offline works because JUnit and Hamcrest are supplied as files;
        // --console=plain keeps the log as plain lines for the string checks.
        ProcessBuilder builder = new ProcessBuilder("gradle", "--no-daemon", "--offline", "--console=plain",
                "-g", dir.resolve("gradle-home").toString(), "test").directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("gradle.log").toFile());
        // Points Gradle at the JVM that is running this test.
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        Process process = builder.start();
        // Waits up to 300 seconds; on a timeout the process is killed and given 10 more seconds,
        // and the exited check below then fails with the log as its message.
        boolean exited = process.waitFor(300, TimeUnit.SECONDS);
        if (!exited) {
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        String out = new String(Files.readAllBytes(dir.resolve("gradle.log")), StandardCharsets.UTF_8);
        assertTrue("gradle did not end: " + out, exited);
        // The log is the assertion message, so a failed build shows Gradle's own output.
        assertEquals(out, 0, process.exitValue());
        return out;
    }

    private static String jar(String name) {
        // If velradex.jars is unset, the name alone is resolved against the working directory.
        return new File(System.getProperty("velradex.jars"), name).getAbsolutePath();
    }

    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
    }

    private static boolean gradleOnPath() {
        // Searches each PATH entry for an executable file named exactly gradle; a missing PATH is
        // read as an empty string.
        for (String entry : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(entry, "gradle").canExecute()) {
                return true;
            }
        }
        return false;
    }
}
