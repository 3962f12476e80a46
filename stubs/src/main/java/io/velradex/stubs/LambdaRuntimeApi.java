package io.velradex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A replacement of the AWS Lambda Runtime API (the HTTP interface, version 2018-06-01, that a Lambda runtime
 * client polls), for local runs and tests, on loopback: it hands out the given events one by one as
 * invocations ({@code GET /2018-06-01/runtime/invocation/next}), keeps each answer of the function
 * ({@code POST .../runtime/invocation/{id}/response} or {@code .../error}, {@code POST .../runtime/init/error})
 * and, once the events are used up, holds the next poll open until it is stopped, as the service does between
 * invocations. The runtime client is given {@code AWS_LAMBDA_RUNTIME_API=}{@link #getAddress()}.
 * Start: {@code java -cp stubs-<version>.jar io.velradex.stubs.LambdaRuntimeApi <port> <event-json>...};
 * in-process: {@link #start(int, String...)}, {@link #answers()}, {@link #stop()}.
 */
public class LambdaRuntimeApi {

    private static final String PREFIX = "/2018-06-01/runtime/";
    private static final Pattern ANSWER = Pattern.compile(PREFIX + "(?:invocation/([^/]+)/(response|error)|init/(error))");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lambda-runtime-api");
        t.setDaemon(true);
        return t;
    });
    private final Deque<String> events;
    private final List<String> answers = new ArrayList<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private boolean verbose;

    private LambdaRuntimeApi(int port, String... events) throws IOException {
        this.events = new ArrayDeque<>(Arrays.asList(events));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext(PREFIX, this::exchange);
    }

    /** Starts on 127.0.0.1 (port 0 takes any free port), serving the given events as invocations, in order. */
    public static LambdaRuntimeApi start(int port, String... events) throws IOException {
        LambdaRuntimeApi api = new LambdaRuntimeApi(port, events);
        api.http.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        LambdaRuntimeApi api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] {"{}"});
        api.verbose = true;
        System.out.println("Lambda Runtime API listening on " + api.getAddress());
    }

    /** {@code 127.0.0.1:<port>}: the value of {@code AWS_LAMBDA_RUNTIME_API}. */
    public String getAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** What the function answered so far, one entry per call: {@code "<requestId|init> response|error <body>"}. */
    public synchronized List<String> answers() {
        return new ArrayList<>(answers);
    }

    /** Releases a held poll (it is closed unanswered) and stops the server. */
    public void stop() {
        stopped.countDown();
        http.stop(0);
        pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher answer = ANSWER.matcher(path);
            if ("GET".equals(ex.getRequestMethod()) && path.equals(PREFIX + "invocation/next")) {
                String event = nextEvent();
                if (event == null) {
                    stopped.await();
                    return;
                }
                ex.getResponseHeaders().add("Lambda-Runtime-Aws-Request-Id", UUID.randomUUID().toString());
                // The deadline is always 60 s from now, unlike Lambda, where it follows the
                // function's configured timeout.
                ex.getResponseHeaders().add("Lambda-Runtime-Deadline-Ms", String.valueOf(System.currentTimeMillis() + 60_000));
                // Every invocation gets the same placeholder ARN and trace id; Lambda sends the
                // function's own ARN and a trace id per invocation.
                ex.getResponseHeaders().add("Lambda-Runtime-Invoked-Function-Arn", "arn:aws:lambda:local:000000000000:function:local");
                ex.getResponseHeaders().add("Lambda-Runtime-Trace-Id", "Root=1-00000000-000000000000000000000000;Sampled=0");
                send(ex, 200, event);
            } else if ("POST".equals(ex.getRequestMethod()) && answer.matches()) {
                String entry = (answer.group(1) != null ? answer.group(1) + " " + answer.group(2) : "init error") + " " + body;
                synchronized (this) {
                    answers.add(entry);
                }
                if (verbose) {
                    System.out.println(entry);
                }
                send(ex, 202, "{\"status\":\"OK\"}");
            } else {
                send(ex, 404, "{\"errorMessage\":\"not found\"}");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized String nextEvent() {
        return events.poll();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
