/*
 * Starts a loopback HTTP server that records the x-sl-testid header of each call, compiles the
 * sample app and its test, then runs the app and the test in two JVMs, each under the agent. The
 * app prints its port to app.txt, and the test reads it there before launching the JUnit JVM
 * against it. Afterwards it checks the test output and compares the single forwarded header with
 * the stored execution. It also checks that footprints of code only the app runs carry that
 * execution id.
 */
package io.velradex.onpremise.agents.testlistener;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.tools.ToolProvider;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cross-process test attribution ("coloring"): a JUnit 4 test, run under the agent, calls a small Spring MVC app
 * on an embedded Jetty (javax.servlet) that runs under the agent too, in its default (application server) mode.
 * The test's request carries the test id header; the app reads it and forwards it on its own call to a
 * downstream server, and its footprints reach the server under the test's execution.
 */
public class ColoringAgentIT extends AgentSampleRun {

    private HttpServer downstream;
    /**
     * Appended on the HTTP server's handler thread and read on the test thread, hence a concurrent
     * list.
     */
    private final List<String> forwardedColors = new CopyOnWriteArrayList<>();
    private Process app;

    @Before
    public void setUp() throws Exception {
        downstream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        downstream.createContext("/", exchange -> {
            // String.valueOf keeps a missing header visible as "null" in the assertion instead of
            // dropping it.
            forwardedColors.add(String.valueOf(exchange.getRequestHeaders().getFirst("x-sl-testid")));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        downstream.start();
        compileSample();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            // ShopServer blocks in join, so the app never exits on its own and is killed here.
            app.destroyForcibly().waitFor();
        }
        downstream.stop(0);
    }

    @Test
    public void appFootprintsAndForwardedColorBelongToTheCallingTest() throws Exception {
        // These options are shared by both JVMs, so coloring is on in each.
        String agent = "-javaagent:" + listenerJar() + "=sl.token=" + token + ",sl.buildSessionId=" + bsId
                + ",sl.includes=com.acme.*,sl.featuresData.enableHttpColoring=true";
        // The app gets no test stage and a one-second execution query interval, and it takes the
        // downstream URL as its first argument.
        app = new ProcessBuilder(java(), agent + ",sl.footprintsSettings.executionQueryIntervalMS=1000", "-cp", classpath(),
                "com.acme.shop.ShopServer", "http://127.0.0.1:" + downstream.getAddress().getPort() + "/stock")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("app.txt").toFile()).start();
        // Re-reads app.txt until the line that ShopServer prints with its bound port appears.
        String port = await(() -> {
            Matcher listening = Pattern.compile("shop listening on (\\d+)").matcher(Files.readString(dir.resolve("app.txt")));
            return listening.find() ? listening.group(1) : null;
        });

        // Only the test JVM carries a test stage. Its output is captured in test.txt and returned
        // for the checks.
        String out = exec(new ProcessBuilder(java(), agent + ",sl.appName=shop,sl.testStage=Unit,sl.anonymousExecution=false",
                "-Dshop.url=http://127.0.0.1:" + port, "-cp", classpath(), "org.junit.runner.JUnitCore", "com.acme.shop.ShopTest")
                .directory(dir.toFile()), dir.resolve("test.txt"));
        // Both the body the test printed and JUnit's summary line must appear.
        assertTrue(out, out.contains("got hello x") && out.contains("OK (1 test)"));

        // The first stored execution is taken as the test's.
        String executionId = String.valueOf(server.stored("executions").get(0).get("executionId"));
        // Expects exactly one downstream call, carrying the execution id and the test's full name
        // joined by a slash, for example "<id>/com.acme.shop.ShopTest.testGreet".
        assertEquals(List.of(executionId + "/com.acme.shop.ShopTest.testGreet"), forwardedColors);
        // Greeter.greet runs only inside the app, so a packet naming it shows the app's footprints
        // arrived.
        String appFootprints = await(() -> {
            for (Map<String, Object> packet : server.stored("footprints")) {
                if (String.valueOf(packet).contains("com.acme.shop.Greeter.greet")) {
                    return String.valueOf(packet);
                }
            }
            return null;
        });
        assertTrue(appFootprints, appFootprints.contains("executionId=" + executionId));
    }

    /** The app (a Spring MVC handler on an embedded Jetty that calls a downstream URL) and its JUnit 4 test. */
    private void compileSample() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/com/acme/shop"));
        Files.writeString(src.resolve("Greeter.java"), "package com.acme.shop; public class Greeter {"
                + " public String greet(String n) { return \"hello \" + n; } }");
        Files.writeString(src.resolve("ShopServer.java"), "package com.acme.shop; import org.eclipse.jetty.server.*;"
                + " import org.eclipse.jetty.servlet.*; import org.springframework.web.HttpRequestHandler;"
                + " public class ShopServer { public static void main(String[] a) throws Exception {"
                + " org.springframework.web.context.support.GenericWebApplicationContext context = new org.springframework.web.context.support.GenericWebApplicationContext();"
                + " context.registerBean(\"/greet\", HttpRequestHandler.class, () -> (req, res) -> {"
                + " new java.net.URL(a[0]).openConnection().getInputStream().close();"
                + " res.getWriter().print(new Greeter().greet(req.getParameter(\"n\"))); });"
                + " ServletContextHandler handler = new ServletContextHandler();"
                + " handler.addServlet(new ServletHolder(new org.springframework.web.servlet.DispatcherServlet(context)), \"/*\");"
                + " Server server = new Server(new java.net.InetSocketAddress(\"127.0.0.1\", 0)); server.setHandler(handler); server.start();"
                + " System.out.println(\"shop listening on \" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()); server.join(); } }");
        Files.writeString(src.resolve("ShopTest.java"), "package com.acme.shop; import org.junit.Test;"
                + " import static org.junit.Assert.assertEquals; public class ShopTest { @Test public void testGreet() throws Exception {"
                + " java.net.URLConnection c = new java.net.URL(System.getProperty(\"shop.url\") + \"/greet?n=x\").openConnection();"
                + " String body = new String(c.getInputStream().readAllBytes()); System.out.println(\"got \" + body);"
                + " assertEquals(\"hello x\", body); Thread.sleep(2500); } }"); // the app's agent finds the open execution meanwhile
        // Files.list passes every file in src, so all three sources compile in one run.
        List<String> args = new ArrayList<>(List.of("-cp", classpath(), "-d", dir.resolve("classes").toString()));
        try (Stream<Path> files = Files.list(src)) {
            files.forEach(f -> args.add(f.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    private String classpath() {
        // Jars picked by testJars for Jetty, the servlet API, Spring, JUnit 4 and Hamcrest, after
        // the compiled classes.
        return dir.resolve("classes") + File.pathSeparator + testJars("jetty-", "javax.servlet-api-", "spring-", "junit-4", "hamcrest-");
    }
}
