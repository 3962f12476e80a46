package io.velradex.onpremise.agents.testlistener;

import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;
import org.junit.After;
import org.junit.Before;

import javax.tools.ToolProvider;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.createBuildSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * What the job tests that run a sample under the test listener agent share: the replacement backend with a token and
 * a build session, a temp folder for the sample, and the test events the server stored.
 */
public abstract class AgentSampleRun {

    protected StubServer server;
    protected Path dir;
    protected String token;
    protected String bsId;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, so runs in parallel don't clash. Clients use getBaseUrl.
        server = StubServer.start(0);
        dir = Files.createTempDirectory("agent-it");
        token = StubToken.token(server.getBaseUrl(), "customer");
        // Every test gets its own build session, so stored data from one test never mixes with
        // another's.
        bsId = createBuildSession(server, token);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order deletes files before their folders, since a folder that still has
            // entries cannot be deleted. Failed deletes are ignored.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Agent options for a JVM that runs tests (test stage Unit). */
    protected String settings() {
        // sl.includes limits instrumentation to the sample's com.acme classes.
        return "sl.token=" + token + ",sl.buildSessionId=" + bsId
                + ",sl.appName=sample,sl.includes=com.acme.*,sl.testStage=Unit,sl.anonymousExecution=false";
    }

    /** The test events the server stored, in order, each as "testStart name framework" or "testEnd name result". */
    protected List<String> events() {
        List<String> events = new ArrayList<>();
        for (Map<String, Object> request : server.stored("test-events")) {
            // Each stored request must have a body with an events list. Any other shape fails here
            // with a cast error.
            for (Object item : (List<?>) ((Map<?, ?>) request.get("body")).get("events")) {
                Map<?, ?> event = (Map<?, ?>) item;
                events.add(event.get("type") + " " + event.get("testName") + " "
                        + ("testStart".equals(event.get("type")) ? event.get("testFramework") : event.get("result")));
            }
        }
        return events;
    }

    /** Tells the server to exclude the test from the given stage of the build session. */
    protected void exclude(String stage, String test, String framework) throws Exception {
        // Only spaces in the stage are escaped, e.g. "Unit Tests" becomes "Unit%20Tests". The JSON
        // is built by concatenation, so quotes in a name would break it.
        put("/v3/test-exclusions/" + bsId + "/" + stage.replace(" ", "%20"),
                "{\"excludedTests\":[{\"name\":\"" + test + "\",\"testFramework\":\"" + framework + "\"}]}");
    }

    /** Sends the JSON body to the server's path with PUT; the server must answer 200. */
    protected void put(String path, String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getBaseUrl() + path))
                .header("Content-Type", "application/json").timeout(Duration.ofSeconds(30))
                .PUT(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
    }

    /** Compiles one source file into dir/classes. */
    protected void compile(String classpath, String file, String source) throws Exception {
        Path src = Files.createDirectories(dir.resolve("src")).resolve(file);
        Files.writeString(src, source);
        // The compiler returns 0 on success, and its messages go to the console through the null
        // streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", classpath, "-d", dir.resolve("classes").toString(), src.toString()));
    }

    /** Polls until the call answers non-null, for at most a minute. */
    static <T> T await(Callable<T> call) throws Exception {
        // 300 tries with 200 ms sleeps give about 60 s, plus the time the calls take.
        for (int i = 0; i < 300; i++) {
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(200);
        }
        fail("waited a minute in vain");
        // Never reached, since fail throws. It only satisfies the compiler.
        return null;
    }

    static String java() {
        // The child JVMs use the same Java as the test run.
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }
}
