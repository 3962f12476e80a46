/*
 * Compiles a two-class Lambda handler into the temp folder, starts the Lambda runtime client under
 * the agent in its own JVM, and waits until both queued invocations are answered and their
 * footprints are stored. setUp, the test and tearDown share three things: the stub Runtime API,
 * the started process, and the execution opened over HTTP beforehand. tearDown kills the process
 * and then stops the stub.
 */
package io.velradex.onpremise.agents.testlistener;

import io.velradex.stubs.LambdaRuntimeApi;
import org.junit.After;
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

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.testJars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AWS Lambda: the Lambda runtime client's main runs a tiny handler under the agent against a local replacement of
 * the Lambda Runtime API; the agent instruments the runtime client, so the footprints of each invocation are sent
 * as soon as its response is posted (the footprints timer is off here), under the execution opened for the lab.
 */
public class AwsLambdaAgentIT extends AgentSampleRun {

    /**
     * Passed both as the main argument and as _HANDLER, so the runtime client sees the same
     * handler either way.
     */
    private static final String HANDLER = "com.acme.fn.ShoutHandler::handleRequest";

    private LambdaRuntimeApi runtimeApi;
    private Process function;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. The two JSON strings are the queued invocations whose
        // upper-cased results are asserted below.
        runtimeApi = LambdaRuntimeApi.start(0, "\"abc\"", "\"def\"");
        Path src = Files.createDirectories(dir.resolve("src/com/acme/fn"));
        // Shout lives in its own class under com.acme, so its method, matched by sl.includes,
        // shows up in footprints as com.acme.fn.Shout.up.
        Files.writeString(src.resolve("Shout.java"), "package com.acme.fn; public class Shout {"
                + " public String up(String s) { return s.toUpperCase(); } }");
        Files.writeString(src.resolve("ShoutHandler.java"), "package com.acme.fn; import com.amazonaws.services.lambda.runtime.*;"
                + " public class ShoutHandler implements RequestHandler<String, String> {"
                + " public String handleRequest(String in, Context context) { return new Shout().up(in); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath(), "-d",
                dir.resolve("classes").toString(), src.resolve("Shout.java").toString(), src.resolve("ShoutHandler.java").toString()));
    }

    @After
    public void tearDown() throws Exception {
        if (function != null) {
            // The runtime client keeps running between invocations, so it is killed and awaited
            // here.
            function.destroyForcibly().waitFor();
        }
        runtimeApi.stop();
    }

    @Test
    public void sendsTheFootprintsOfEachInvocation() throws Exception {
        String execution = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getBaseUrl() + "/v4/agents/executions/start"))
                .header("Content-Type", "application/json").timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString("{\"testStage\":\"Lambda\",\"buildSessionId\":\"" + bsId + "\",\"labId\":\"lab-fn\"}"))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        // Pulls executionId out of the JSON reply with a regex. If the key were missing,
        // replaceAll would return the whole body and the footprints check would fail.
        String executionId = execution.replaceAll(".*\"executionId\":\"([^\"]+)\".*", "$1");

        ProcessBuilder builder = new ProcessBuilder(java(),
                "-javaagent:" + listenerJar() + "=sl.token=" + token + ",sl.buildSessionId=" + bsId
                        + ",sl.labId=lab-fn,sl.includes=com.acme.*,sl.footprintsSettings.sendFootprintsByTimer=false",
                "-cp", classpath(), "com.amazonaws.services.lambda.runtime.api.client.AWSLambda", HANDLER)
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
        // The runtime client reads these variables to find the Runtime API and the handler.
        builder.environment().put("AWS_LAMBDA_RUNTIME_API", runtimeApi.getAddress());
        builder.environment().put("_HANDLER", HANDLER);
        builder.environment().put("AWS_LAMBDA_FUNCTION_NAME", "shout");
        function = builder.start();

        // The stored footprints, rendered as text, are returned only once both invocations are
        // answered and Shout.up is present; until then polling goes on.
        String footprints = await(() -> {
            String stored = String.valueOf(server.stored("footprints"));
            return runtimeApi.answers().size() == 2 && stored.contains("com.acme.fn.Shout.up") ? stored : null;
        });
        assertTrue(function.isAlive());
        // Stored packets render as maps, hence the key=value form.
        assertTrue(footprints, footprints.contains("executionId=" + executionId));
        List<String> answers = new ArrayList<>();
        // Drops everything up to the first space of each answer and keeps the rest for comparison.
        runtimeApi.answers().forEach(answer -> answers.add(answer.substring(answer.indexOf(' ') + 1)));
        assertEquals(List.of("response \"ABC\"", "response \"DEF\""), answers);
        // Also waits for the agent event that reports the Lambda handler.
        await(() -> String.valueOf(server.stored("agent-events")).contains("AwsLambdaInfo(handler=" + HANDLER) ? true : null);
    }

    private String classpath() {
        return dir.resolve("classes") + File.pathSeparator + testJars("aws-lambda-java-");
    }
}
