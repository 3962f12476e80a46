package io.velradex.onpremise.agents.testlistener;

import org.junit.Before;
import org.junit.Test;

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
import java.util.List;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs a JUnit 4 test that calls a local HTTP server in its own JVM, under the test listener and the OpenTelemetry
 * Java agent with the extension: the extension sets its propagators and exporter, the running test gets its span,
 * and the request's cookie (test name and execution id of a test run elsewhere) sends the server code's footprints
 * to that test. Without the test listener the OpenTelemetry agent starts as usual and the extension stays out.
 */
public class OtelExtensionIT extends AgentSampleRun {

    private static final String UI_EXECUTION = "ui-exec-1";
    private static final String UI_TEST = "com.acme.web.CheckoutIT.buy";

    @Before
    public void setUp() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/com/acme/web"));
        Files.writeString(src.resolve("Greeter.java"), "package com.acme.web; public class Greeter {"
                + " public String greet(String n) { return \"hello \" + n; } }");
        Files.writeString(src.resolve("WebTest.java"), "package com.acme.web; import com.sun.net.httpserver.HttpServer;"
                + " import java.net.*; import org.junit.Test; import static org.junit.Assert.assertEquals; public class WebTest {"
                + " @Test public void testGreetOverHttp() throws Exception {"
                + " HttpServer server = HttpServer.create(new InetSocketAddress(\"127.0.0.1\", 0), 0);"
                + " server.createContext(\"/greet\", ex -> { byte[] b = new Greeter().greet(\"web\").getBytes();"
                + " ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); }); server.start();"
                + " try { HttpURLConnection c = (HttpURLConnection) new URL(\"http://127.0.0.1:\" + server.getAddress().getPort() + \"/greet\").openConnection();"
                + " c.setRequestProperty(\"Cookie\", \"x-sl-test-name=" + UI_TEST + "; x-sl-test-session-id=" + UI_EXECUTION + "\");"
                + " assertEquals(\"hello web\", new String(c.getInputStream().readAllBytes())); } finally { server.stop(0); } } }");
        List<String> args = new ArrayList<>(List.of("-cp", testJars("junit-4", "hamcrest-"), "-d", dir.resolve("classes").toString(),
                src.resolve("Greeter.java").toString(), src.resolve("WebTest.java").toString()));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    @Test
    public void attributesARequestToTheTestItsCookieNames() throws Exception {
        // the execution of the test named in the cookie, opened elsewhere (e.g. by a UI test runner)
        HttpResponse<String> started = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getBaseUrl()
                        + "/v4/agents/executions/start")).header("Content-Type", "application/json").timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString("{\"executionId\":\"" + UI_EXECUTION + "\",\"testStage\":\"UI\",\"buildSessionId\":\""
                        + bsId + "\",\"labId\":\"" + bsId + "\"}")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, started.statusCode());

        String out = runSample("-javaagent:" + listenerJar() + "=sl.token=" + token + ",sl.buildSessionId=" + bsId
                + ",sl.appName=sample,sl.includes=com.acme.*,sl.testStage=Unit,sl.anonymousExecution=false,sl.otel.enabled=true"
                + ",sl.otel.exporterType=LOGGING,sl.otelConfiguration.logContextPropagatorEnabled=true"
                + ",sl.featuresData.codeCoverageManagerVersion=V3,sl.enablePerThreadCoverage=true", "-Dsl.log.toConsole=true",
                "-Dotel.traces.exporter=none");
        assertTrue(out, out.contains("OK (1 test)") && !out.contains("failed to start"));
        assertTrue(out, out.contains("Customized otel propagators: [tracecontext,baggage,xray,sl-cookie,sl-code-coverage-context,sl-log]"));
        assertTrue(out, out.contains("otel Cookie testName: " + UI_TEST + ", executionId: " + UI_EXECUTION));
        assertTrue(out, out.contains("LoggingSpanExporter - 'com.acme.web.WebTest.testGreetOverHttp'")
                && out.contains("sl.test.name=com.acme.web.WebTest.testGreetOverHttp"));
        String footprints = String.valueOf(server.stored("footprints"));
        assertTrue(footprints, footprints.contains("executionId=" + UI_EXECUTION) && footprints.contains("testName=" + UI_TEST)
                && footprints.contains("com.acme.web.Greeter.greet"));

        out = runSample("-Dotel.traces.exporter=logging");
        assertTrue(out, out.contains("OK (1 test)") && out.contains("LoggingSpanExporter - 'GET /greet'"));
        assertFalse(out, out.contains("failed to start") || out.contains("sl.test"));
    }

    /** The sample's test under the given agent (or none) then the OpenTelemetry agent with the extension. */
    private String runSample(String... settings) throws Exception {
        String otelAgent = testJars("opentelemetry-javaagent-2");
        assertFalse("no opentelemetry-javaagent jar on the class path", otelAgent.isEmpty() || otelAgent.contains(File.pathSeparator));
        // The JVM first customizes a method handle on its 128th call by default; when that falls inside the
        // OpenTelemetry agent's start, its transformer links a call site meanwhile and the JVM fails with a
        // ClassCircularityError on java/lang/invoke/MethodHandle$1. Customizing from the first call keeps the
        // run from depending on how many calls came before.
        List<String> cmd = new ArrayList<>(List.of(java(), "-Djava.lang.invoke.MethodHandle.CUSTOMIZE_THRESHOLD=0"));
        cmd.addAll(List.of(settings));
        cmd.addAll(List.of("-javaagent:" + otelAgent, "-Dotel.javaagent.extensions="
                        + new File(System.getProperty("velradex.jars"), "velradex-otel-extension.jar").getAbsolutePath(),
                "-Dotel.metrics.exporter=none", "-Dotel.logs.exporter=none", "-cp",
                dir.resolve("classes") + File.pathSeparator + testJars("junit-4", "hamcrest-"), "org.junit.runner.JUnitCore", "com.acme.web.WebTest"));
        return exec(new ProcessBuilder(cmd).directory(dir.toFile()), dir.resolve("out.txt"));
    }
}
