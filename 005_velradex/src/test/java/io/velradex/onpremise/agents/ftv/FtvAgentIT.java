/*
 * Integration test that compiles a two-class application into a jar, runs it in a child JVM with
 * the FTV agent jar attached, and checks what the stub backend stored after each run. setUp gives
 * each test a new stub server and temp directory, and tearDown removes both. The single test runs
 * the application three times against the same server, so stored records accumulate. The second
 * run depends on what the first stored, and the third checks that nothing is added.
 */
package io.velradex.onpremise.agents.ftv;

import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.tools.ToolProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts a small application with {@code -javaagent:velradex-ftv-agent.jar} against the replacement backend:
 * a build session is made for the lab, the application's classes are mapped once (a second
 * run of the same build sends nothing), and a missing mandatory setting disables the agent.
 */
public class FtvAgentIT {

    private StubServer server;
    private Path dir;

    @Before
    public void setUp() throws Exception {
        // Port 0, so the address comes back through getBaseUrl, which the token is built from.
        server = StubServer.start(0);
        dir = Files.createTempDirectory("ftv-it");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts each file before its parent directory, so every directory is
            // already empty when it is deleted.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void mapsTheApplicationOnceAndStartsTheListener() throws Exception {
        buildApp();
        String token = "-Dsl.token=" + StubToken.token(server.getBaseUrl(), "customer");
        // Reused unchanged for the first two runs, so the second run presents the same build 1.0
        // of the same app.
        String[] settings = {token, "-Dsl.labId=lab-1", "-Dsl.appName=demo", "-Dsl.buildName=1.0", "-Dsl.branchName=main",
                "-Dsl.includes=com.acme.*", "-Dsl.log.level=info", "-Dsl.log.toConsole=true"};

        String first = run(settings);
        assertTrue(first, first.contains("app says hello") && first.contains("FTV test listener started"));
        List<Map<String, Object>> sessions = server.stored("build-sessions");
        assertEquals(1, sessions.size());
        // The build map must carry the id of the session stored in this run, which ties the map to
        // that session.
        Object bsId = sessions.get(0).get("buildSessionId");
        assertEquals("1.0", sessions.get(0).get("buildName"));
        List<Map<String, Object>> maps = server.stored("buildmaps");
        assertEquals(1, maps.size());
        assertTrue(String.valueOf(maps.get(0)), String.valueOf(maps.get(0)).contains("com/acme/app/Greeter")
                && bsId.equals(maps.get(0).get("bsId")));
        assertEquals(1, server.stored("scan-ends").size());

        // The same build again: the agent prints that it was already submitted and stores neither
        // a second session nor a second map, while the listener still starts.
        String second = run(settings);
        assertTrue(second, second.contains("already submitted") && second.contains("FTV test listener started"));
        assertEquals(1, server.stored("build-sessions").size());
        assertEquals(1, server.stored("buildmaps").size());

        // Run without sl.appName and the build settings: the output must name the missing
        // sl.appName and say the agent is disabled, the app must still print its greeting, and the
        // session count stays at one.
        String disabled = run(token, "-Dsl.labId=lab-1", "-Dsl.includes=com.acme.*", "-Dsl.log.toConsole=true");
        assertTrue(disabled, disabled.contains("[sl.appName]") && disabled.contains("VelraDex is disabled")
                && disabled.contains("app says hello"));
        assertEquals(1, server.stored("build-sessions").size());
    }

    /** Compiles two classes and packs them in app.jar (Main-Class com.acme.app.Main) in the workspace. */
    private void buildApp() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/com/acme/app"));
        Files.writeString(src.resolve("Greeter.java"),
                "package com.acme.app; public class Greeter { String greet() { return \"app says hello\"; } }");
        Files.writeString(src.resolve("Main.java"), "package com.acme.app; public class Main {"
                + " public static void main(String[] a) { System.out.println(new Greeter().greet()); } }");
        Path classes = dir.resolve("classes");
        // Null streams make javac use the standard streams; 0 is its success code, and classes
        // land under the package path inside classes.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                src.resolve("Greeter.java").toString(), src.resolve("Main.java").toString());
        assertEquals(0, rc);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "com.acme.app.Main");
        // The jar gets its own directory, which run uses as the working directory of the child
        // JVM.
        Path workspace = Files.createDirectories(dir.resolve("app"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(workspace.resolve("app.jar")), manifest)) {
            for (String name : new String[] {"Greeter", "Main"}) {
                jar.putNextEntry(new JarEntry("com/acme/app/" + name + ".class"));
                jar.write(Files.readAllBytes(classes.resolve("com/acme/app/" + name + ".class")));
                jar.closeEntry();
            }
        }
    }

    /** Runs the application from its workspace (the agent's default sl.workspace "."); returns its output. */
    private String run(String... settings) throws Exception {
        // The velradex.jars system property must point to the folder that holds the agent jar.
        String agent = new File(System.getProperty("velradex.jars"), "velradex-ftv-agent.jar").getAbsolutePath();
        List<String> cmd = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-javaagent:" + agent));
        cmd.addAll(Arrays.asList(settings));
        cmd.addAll(List.of("-jar", "app.jar"));
        Path log = dir.resolve("out.txt");
        // Stderr is merged into stdout and both go to out.txt, which each run overwrites.
        Process process = new ProcessBuilder(cmd).directory(dir.resolve("app").toFile())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean exited = process.waitFor(120, TimeUnit.SECONDS);
        // A run still alive after two minutes is killed; its output is read before the assertion,
        // so a failure message shows it.
        if (!exited) {
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        String out = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue("the application did not end: " + out, exited);
        return out;
    }
}
