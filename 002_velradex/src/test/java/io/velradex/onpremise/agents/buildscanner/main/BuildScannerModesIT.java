/*
 * Drives the build scanner jar in a separate JVM, one mode per run, and checks both what the stub
 * server recorded and the files left in a temporary directory. setUp starts a fresh server and
 * writes a token for it, so each test sees only its own stored records; tearDown stops the server
 * and deletes the directory. Every run goes through exec, which fails the test on a timeout or a
 * nonzero exit code, so even the runs that report bad input must exit with 0.
 */
package io.velradex.onpremise.agents.buildscanner.main;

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
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs {@code java -jar velradex-build-scanner.jar -<mode>} as a user would, against the replacement backend,
 * and checks what the server stored and the files written.
 */
public class BuildScannerModesIT {

    private StubServer server;
    private Path dir;
    private String tokenFile;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        dir = Files.createTempDirectory("scanner-it");
        // The token is built from the server's base URL, so the scanner sends its calls to this
        // stub.
        tokenFile = write("token.txt", StubToken.token(server.getBaseUrl(), "customer")).toString();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts each path after everything beneath it, so files are deleted
            // before the directories that hold them; File.delete leaves a non-empty directory in
            // place.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void buildSessionBuildEndAndComponents() throws Exception {
        String bsId = config();
        Map<String, Object> session = server.stored("build-sessions").get(0);
        assertEquals(bsId, session.get("buildSessionId"));
        assertEquals("BUILD", session.get("buildSessionType"));

        run("-buildend", "-ok", "-tokenfile", tokenFile, "-buildsessionid", bsId);
        run("-buildend", "-failed", "-tokenfile", tokenFile, "-buildsessionid", bsId);
        // Build ends are stored in call order, so the success flags read true for -ok and then
        // false for -failed.
        assertEquals("[true, false]", String.valueOf(server.stored("build-ends").stream().map(e -> ((Map<?, ?>) e.get("body")).get("status"))
                .map(s -> ((Map<?, ?>) s).get("success")).toList()));

        String components = write("components.json", "[{\"appName\":\"lib\",\"branch\":\"main\",\"build\":\"3\"},"
                + "{\"appName\":\"ui\",\"branch\":\"main\",\"build\":\"7\"}]").toString();
        run("-componentUpdate", "-tokenfile", tokenFile, "-buildsessionid", bsId, "-componentfile", components);
        assertEquals(2, server.stored("components").size());
        // Deleting with a one-entry file leaves only the component that the file does not name.
        run("-componentDelete", "-tokenfile", tokenFile, "-buildsessionid", bsId, "-componentfile",
                write("one.json", "[{\"appName\":\"lib\",\"branch\":\"main\",\"build\":\"3\"}]").toString());
        assertEquals(1, server.stored("components").size());
        assertEquals("ui", ((Map<?, ?>) server.stored("components").get(0).get("component")).get("appName"));
    }

    @Test
    public void scanHashesClassesJarAndWarAndSendsGitData() throws Exception {
        Path out = Files.createDirectories(dir.resolve("out"));
        // A.class lands straight in the scanned folder, B.class only inside b.jar, and C.class
        // only inside c.war under WEB-INF/classes, so finding all three proves the scan reads each
        // kind of archive.
        compile("a", "A", out.resolve("classes"));
        compile("b", "B", dir.resolve("jar"));
        compile("c", "C", dir.resolve("war/WEB-INF/classes"));
        exec(dir, "jar", "cf", out.resolve("b.jar").toString(), "-C", dir.resolve("jar").toString(), ".");
        exec(dir, "jar", "cf", out.resolve("c.war").toString(), "-C", dir.resolve("war").toString(), ".");
        // The sources that compile wrote under dir/src become the repository's first commit, which
        // gives the scan a HEAD to send.
        exec(dir, "git", "init", "-q", ".");
        exec(dir, "git", "add", "src");
        // The per-command -c settings give the commit an author without relying on any git config
        // of the machine.
        exec(dir, "git", "-c", "user.name=it", "-c", "user.email=it@local", "commit", "-q", "-m", "sources");
        String head = exec(dir, "git", "rev-parse", "HEAD").trim();
        String bsId = config();

        run("-scan", "-tokenfile", tokenFile, "-buildsessionid", bsId, "-workspacepath", out.toString(), "-fi", "*.class,*.jar,*.war", "-r");

        List<Map<String, Object>> maps = server.stored("buildmaps");
        assertEquals(1, maps.size());
        String files = String.valueOf(((Map<?, ?>) maps.get(0).get("body")).get("files"));
        for (String cls : Arrays.asList("a/A", "b/B", "c/C")) {
            assertTrue(files, files.contains("logicalPath=" + cls + ","));
        }
        // At least one hash must be 32 lowercase hex characters.
        assertTrue(files, files.matches("(?s).*hash=[0-9a-f]{32}.*"));
        Map<String, Object> git = server.stored("git").get(0);
        assertEquals(bsId, git.get("bsId"));
        assertEquals(head, ((Map<?, ?>) git.get("body")).get("commit"));
        // The scan itself stored this build end, since no -buildend run came before in this test.
        assertEquals(1, server.stored("build-ends").size());

        // Name of the branch holding the first commit, used as the pull request's target.
        String branch = exec(dir, "git", "rev-parse", "--abbrev-ref", "HEAD").trim();
        // the pull request's branch changes more than a hundred files
        exec(dir, "git", "checkout", "-q", "-b", "feature");
        Path many = Files.createDirectories(dir.resolve("src/many"));
        for (int i = 0; i < 101; i++) {
            Files.writeString(many.resolve("F" + i + ".java"), "class F" + i + " {}");
        }
        exec(dir, "git", "add", "src");
        exec(dir, "git", "-c", "user.name=it", "-c", "user.email=it@local", "commit", "-q", "-m", "many");
        head = exec(dir, "git", "rev-parse", "HEAD").trim();
        // Configures a pull-request session whose latest commit is the feature branch's head; its
        // id is written to pr.txt.
        run("-prConfig", "-tokenfile", tokenFile, "-appname", "app", "-repoUrl", "https://git.local/r.git", "-pullRequestNumber", "5",
                "-latestCommit", head, "-targetBranch", branch, "-packagesincluded", "a.*", "-buildsessionidfile", dir.resolve("pr.txt").toString());
        Map<String, Object> pr = server.stored("build-sessions").get(1);
        assertEquals(read("pr.txt"), pr.get("buildSessionId"));
        assertEquals("PULLREQUEST", pr.get("buildSessionType"));
        run("-scan", "-tokenfile", tokenFile, "-buildsessionid", read("pr.txt"), "-workspacepath", out.toString(), "-fi", "*.class", "-r");
        assertEquals(read("pr.txt"), server.stored("git").get(1).get("bsId"));
        String diff = String.valueOf(((Map<?, ?>) server.stored("git").get(1).get("body")).get("buildDiff"));
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
        // the number of matches. For example, a text naming src/many/F twice splits into three
        // parts, giving two.
        assertEquals(diff, 101, diff.split("src/many/F", -1).length - 1);

        String modules = run("-modules", "-workspacepath", out.toString(), "-fi", "*.class,*.jar,*.war", "-r");
        // Each package group is expected after a closing bracket in the modules listing.
        assertTrue(modules, modules.contains("] a.*") && modules.contains("] b.*") && modules.contains("] c.*"));
    }

    @Test
    public void integratesAndRestoresPomGradleAndSbtBuilds() throws Exception {
        // One config file serves all three build tools. Its buildSessionId is fixed, so no -config
        // run is needed.
        String config = write("config.json", "{\"appName\":\"app\",\"tokenFile\":\"" + tokenFile + "\",\"buildSessionId\":\"bs-1\"}").toString();
        String pom = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
                + "<groupId>g</groupId><artifactId>a</artifactId><version>1</version></project>\n";
        // Each row holds the build file's path, its original text, the integrate flag and the
        // restore flag.
        String[][] cases = {{"mvn/pom.xml", pom, "-pom", "-restore"}, {"gradle/build.gradle", "apply plugin: 'java'\n", "-gradle", "-restoreGradle"},
                {"sbt/build.sbt", "name := \"x\"\n", "-sbt", "-restoreSbt"}};
        for (String[] c : cases) {
            Path file = write(c[0], c[1]);
            String workspace = file.getParent().toString();
            run(c[2], "-configfile", config, "-workspacepath", workspace, "-pluginversion", "1.2.3");
            String integrated = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            assertNotEquals(c[2], c[1], integrated);
            // Maven and Gradle files must name the plugin version; for sbt, a project/plugins.sbt
            // next to build.sbt also counts.
            assertTrue(c[2] + integrated, integrated.contains("1.2.3") || Files.exists(file.resolveSibling("project/plugins.sbt")));
            run(c[3], "-workspacepath", workspace);
            // Restoring must give back the original text exactly.
            assertEquals(c[3], c[1], new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void encodesTokenPrintsHelpAndRejectsBadInput() throws Exception {
        run("-encodeToken", "-tokenfile", tokenFile, "-outputfile", dir.resolve("encoded.txt").toString());
        assertTrue(read("encoded.txt").startsWith("sl-encoded-token:"));
        assertTrue(run("-help").contains("options ('SBT_RESTORE' mode):"));
        String noToken = run("-config", "-appname", "a", "-branchname", "m", "-buildname", "1", "-packagesincluded", "a.*");
        // Without a token the config run still exits with 0 and only prints both messages.
        assertTrue(noToken, noToken.contains("Invalid token: The token is empty") && noToken.contains("cannot proceed without valid token"));
        assertTrue(run("-config", "-token", "bad", "-appname", "a", "-branchname", "m", "-buildname", "1", "-packagesincluded", "a.*").contains("Invalid token: The token is malformed"));
        assertTrue(run("-scan", "-nosuchflag").contains("usage: build-scanner"));
        String badPr = run("-prConfig", "-tokenfile", tokenFile, "-appname", "a", "-repoUrl", "https://git.local/r.git",
                "-pullRequestNumber", "five", "-latestCommit", "abc", "-targetBranch", "main");
        assertTrue(badPr, badPr.contains("Missing mandatory argument 'pullRequestNumber'"));
        // None of the rejected runs stored a build session.
        assertEquals(0, server.stored("build-sessions").size());
    }

    /**
     * Creates a BUILD session through the scanner and returns the id it wrote to bsid.txt.
     */
    private String config() throws Exception {
        run("-config", "-tokenfile", tokenFile, "-appname", "app", "-branchname", "main", "-buildname", "1", "-packagesincluded", "a.*,b.*,c.*",
                "-buildsessionidfile", dir.resolve("bsid.txt").toString());
        return read("bsid.txt");
    }

    private void compile(String pkg, String cls, Path target) throws Exception {
        // The source goes under dir/src, the same folder the scan test commits to git.
        Path src = write("src/" + pkg + "/" + cls + ".java", "package " + pkg + "; public class " + cls + " { int f(int x) { return x + 1; } }");
        Files.createDirectories(target);
        // The system compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", target.toString(), src.toString()));
    }

    private String run(String... args) throws Exception {
        // Uses the java of the running JVM and the jar from the folder named by the velradex.jars
        // system property. The child runs in dir, so relative paths resolve there.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-jar",
                System.getProperty("velradex.jars") + "/velradex-build-scanner.jar"));
        cmd.addAll(Arrays.asList(args));
        return exec(dir, cmd.toArray(new String[0]));
    }

    private static String exec(Path cwd, String... cmd) throws Exception {
        File log = File.createTempFile("scanner-it", ".log");
        try {
            // Standard error is merged into the log file, so the returned text holds both streams.
            ProcessBuilder pb = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true).redirectOutput(log);
            // The JVM applies JAVA_TOOL_OPTIONS at start, so removing it keeps options set for the
            // test JVM out of the child.
            pb.environment().remove("JAVA_TOOL_OPTIONS");
            Process p = pb.start();
            boolean ended = p.waitFor(120, TimeUnit.SECONDS);
            // Kills the process if the wait timed out; for a process that already ended it does
            // nothing more.
            p.destroyForcibly();
            String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            // The timeout is checked before exitValue, because exitValue throws while the process
            // is still running.
            assertTrue("timed out: " + String.join(" ", cmd) + "\n" + output, ended);
            assertEquals(output, 0, p.exitValue());
            return output;
        } finally {
            // The log is removed even when an assertion fails.
            log.delete();
        }
    }

    private Path write(String name, String text) throws Exception {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        // The text is trimmed so that a trailing newline in a written id does not break
        // comparisons.
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8).trim();
    }
}
