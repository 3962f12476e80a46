/*
 * Runs the test listener jar as a separate JVM in the shared working folder and checks both its
 * console output and what the stub server stored. Each test uses the folder, server, token and
 * build session id it inherits from AgentSampleRun. A test fails on output that contains "ERROR",
 * or on the record the server kept for the command. The static helpers build command lines, locate
 * jars and run processes, and TestNGAgentIT imports them too. The run method copies leading -D
 * arguments into the JVM options, ahead of -jar.
 */
package io.velradex.onpremise.agents.testlistener;

import io.velradex.stubs.StubServer;
import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs {@code java -jar velradex-test-listener.jar <command>} against the replacement backend: start and end of a
 * test execution, report uploads, and the install into a Tomcat-like folder.
 */
public class TestListenerCliIT extends AgentSampleRun {

    /**
     * Starting and ending an execution must update one stored record in place, and a start with no
     * token must be rejected without storing anything.
     */
    @Test
    public void startAndEndAnExecution() throws Exception {
        String out = run("start", "-token", token, "-buildsessionid", bsId, "-labid", "lab-1", "-testStage", "Unit Tests");
        // The output is also the failure message, so a failing run shows what the CLI printed.
        assertTrue(out, !out.contains("ERROR"));
        List<Map<String, Object>> executions = server.stored("executions");
        assertEquals(1, executions.size());
        assertEquals(bsId, executions.get(0).get("buildSessionId"));
        assertEquals("Unit Tests", executions.get(0).get("testStage"));
        // A fresh execution is stored as "created"; the end command below turns this same record
        // into "ended".
        assertEquals("created", executions.get(0).get("status"));

        out = run("end", "-token", token, "-buildsessionid", bsId, "-labid", "lab-1");
        assertTrue(out, !out.contains("ERROR"));
        assertEquals("ended", server.stored("executions").get(0).get("status"));

        // Same start command with -token left out: the CLI must print its own message, and the
        // count of stored executions must stay at 1.
        out = run("start", "-buildsessionid", bsId, "-labid", "lab-1", "-testStage", "Unit Tests");
        assertTrue(out, out.contains("Token is not defined"));
        assertEquals(1, server.stored("executions").size());
    }

    @Test
    public void uploadsReportFilesAFolderAndAnExternalReport() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("reports"));
        Files.writeString(dir.resolve("one.xml"), "<testsuite name=\"one\"/>");
        Files.writeString(folder.resolve("two.xml"), "<testsuite name=\"two\"/>");
        Files.writeString(folder.resolve("three.xml"), "<testsuite name=\"three\"/>");
        // One file and one folder holding two files go up in a single command, so three XML files
        // are sent together.
        String out = run("uploadReports", "-token", token, "-buildsessionid", bsId, "-reportFile",
                dir.resolve("one.xml").toString(), "-reportFilesFolder", folder.toString(), "-source", "Junit", "-type", "JUnitReport");
        assertTrue(out, !out.contains("ERROR"));
        Files.writeString(dir.resolve("external.json"), "{\"tests\":[{\"name\":\"t1\",\"result\":\"passed\"}]}");
        out = run("externalReport", "-token", token, "-buildsessionid", bsId, "-report", dir.resolve("external.json").toString());
        assertTrue(out, !out.contains("ERROR"));

        String reports = String.valueOf(server.stored("reports"));
        // Exactly two stored records are expected after the two commands, so the three XML files
        // do not each produce their own record.
        assertEquals(reports, 2, server.stored("reports").size());
        // The check runs on the string form of all stored records, so each name, kind and build
        // session id only has to appear somewhere in it.
        for (String name : new String[] {"one.xml", "two.xml", "three.xml", "external.json", "kind=test-report",
                "kind=external-report", "bsId=" + bsId}) {
            assertTrue(name + " in " + reports, reports.contains(name));
        }
    }

    @Test
    public void installsIntoATomcatFolder() throws Exception {
        // A bin/catalina.sh under a "tomcat" folder gives the installer a Tomcat layout; -folder
        // is given that folder, not bin.
        Path tomcat = Files.createDirectories(dir.resolve("tomcat/bin"));
        Files.writeString(tomcat.resolve("catalina.sh"), "#!/bin/sh\n");
        // -Dsl.appName comes before the command, so run passes it as a JVM system property; the
        // test expects it to appear in the created properties file.
        String out = run("-Dsl.appName=shop", "install", "-token", token, "-folder", tomcat.getParent().toString(), "-createProperties");
        String setenv = Files.readString(tomcat.resolve("setenv.sh"));
        // The agent path in setenv.sh must match the absolute jar path exactly.
        assertTrue(out + setenv, setenv.contains("-javaagent:" + listenerJar()) && setenv.contains("velradex.properties"));
        Properties installed = new Properties();
        installed.load(Files.newBufferedReader(dir.resolve("tomcat/velradex.properties")));
        assertEquals("shop", installed.getProperty("sl.appName"));
        assertEquals(token, installed.getProperty("sl.token"));

        // Without -folder the CLI must report the missing option by name.
        out = run("install", "-token", token);
        assertTrue(out, out.contains("Missing required option: folder"));
    }

    static String listenerJar() {
        // The velradex.jars system property names the folder that holds the built jars; the
        // absolute path is what the install test looks for in setenv.sh.
        return new File(System.getProperty("velradex.jars"), "velradex-test-listener.jar").getAbsolutePath();
    }

    /**
     * The jars of the samples' test frameworks (it-frameworks/target/libs, given as velradex.frameworks; else this
     * test run's class path) whose file names start with one of the prefixes, joined as a class path.
     */
    static String testJars(String... prefixes) {
        List<String> jars = new ArrayList<>();
        String frameworks = System.getProperty("velradex.frameworks");
        // A folder listing gives bare file names, which are joined to the folder below; class path
        // entries are already paths.
        String[] entries = frameworks != null ? new File(frameworks).list() : System.getProperty("java.class.path").split(File.pathSeparator);
        // Sorting fixes the jar order, so the same inputs always give the same class path.
        Arrays.sort(entries);
        for (String name : entries) {
            String entry = frameworks != null ? new File(frameworks, name).getPath() : name;
            for (String prefix : prefixes) {
                // The match is on the file name only. For example, prefixes "testng-" and
                // "jcommander-" keep ".../testng-core.jar" and drop ".../junit.jar".
                if (new File(entry).getName().startsWith(prefix)) {
                    jars.add(entry);
                    // The break stops a jar being added twice when more than one prefix matches
                    // its name.
                    break;
                }
            }
        }
        return String.join(File.pathSeparator, jars);
    }

    /** Creates a build session through the server, as the build scanner's -config would, and returns its id. */
    static String createBuildSession(StubServer server, String token) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(server.getBaseUrl() + "/v3/agents/build-sessions"))
                .header("Content-Type", "application/json").header("Authorization", "Bearer " + token)
                .timeout(java.time.Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString("{\"appName\":\"sample\",\"buildName\":\"1\",\"branchName\":\"main\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        // The id is taken from the response body with a regex, not a JSON parser; the assertion
        // puts the body in the failure message when the field is missing.
        Matcher id = Pattern.compile("\"buildSessionId\"\\s*:\\s*\"([^\"]+)\"").matcher(response.body());
        assertTrue(response.body(), id.find());
        return id.group(1);
    }

    /** Runs the listener jar's main with the given -D settings and command line; returns the output. */
    private String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(java()));
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        // Only leading -D arguments become JVM options; a -D placed after the command is passed to
        // the CLI unchanged.
        while (!rest.isEmpty() && rest.get(0).startsWith("-D")) {
            cmd.add(rest.remove(0));
        }
        cmd.addAll(List.of("-jar", listenerJar()));
        cmd.addAll(rest);
        // Every call writes its output to the same out.txt, replacing the previous run's output.
        return exec(new ProcessBuilder(cmd).directory(dir.toFile()), dir.resolve("out.txt"));
    }

    static String exec(ProcessBuilder builder, Path log) throws Exception {
        // Standard error is merged into the log file, so one read returns all the process output
        // in order.
        Process process = builder.redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean exited = process.waitFor(120, TimeUnit.SECONDS);
        if (!exited) {
            // A process still running after 120 seconds is killed, with up to 10 more seconds for
            // it to exit.
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        // The log is read before the timeout is asserted, so a hung run still fails with its
        // output in the message.
        String out = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue("the process did not end: " + out, exited);
        return out;
    }
}
