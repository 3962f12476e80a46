/*
 * Routes each request under /api by its method and by its path split into segments, where a {name}
 * segment of a pattern captures the decoded segment as a parameter and the first route in
 * definition order that matches wins. Request bodies are inflated when Content-Encoding is gzip,
 * and dispatch is synchronized on the server, so every handler, and the in-memory collections,
 * sessions, labs, executions and exclusions they share, serve one request at a time. Handlers
 * append records to named collections, each with its path and query parameters and a receive time,
 * and later reads such as lab lookups, reference commits, active executions and test status are
 * answered by scanning those records, mostly newest first. Successful reads are wrapped as
 * {"data": ...}, a missing result becomes a 404 error object, and a request that matches no route
 * is logged and kept in the "unmatched" collection.
 */
package io.velradex.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A replacement of the product's backend, for local runs and tests: a small HTTP server on loopback that
 * answers the paths of stubs/API.md (under {@code /api}), stores what the agents send and answers reads
 * from what it stored. Start: {@code java -cp stubs-<version>.jar io.velradex.stubs.StubServer <port>};
 * in-process: {@link #start(int)}, {@link #getBaseUrl()}, {@link #stored(String)}, {@link #stop()}.
 */
public class StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private record Route(String method, String[] pattern, Handler handler) { }

    private interface Handler {
        Answer handle(Call call) throws IOException;
    }

    private record Answer(int status, JsonNode body) { }

    /** One request: path parameters, query parameters and the (inflated) body. */
    private record Call(Map<String, String> params, Map<String, String> query, byte[] body, String contentType) {
        String param(String name) {
            return params.containsKey(name) ? params.get(name) : query.get(name);
        }

        JsonNode json() throws IOException {
            return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
        }

        /** The stored form of a call: its path and query parameters, then what the caller adds. */
        ObjectNode record() {
            ObjectNode rec = JSON.createObjectNode();
            params.forEach(rec::put);
            query.forEach(rec::put);
            rec.put("receivedAt", System.currentTimeMillis());
            return rec;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<JsonNode>> collections = new LinkedHashMap<>();
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final Map<String, String> labSessions = new HashMap<>();
    private final Map<String, ObjectNode> exclusions = new HashMap<>();
    private final Map<String, JsonNode> gitData = new HashMap<>();
    private final Set<String> buildMapsSubmitted = new HashSet<>();
    private final Map<String, String> methodologies = new HashMap<>();
    private JsonNode configuration = JSON.createObjectNode();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean verbose;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::exchange);
        defineRoutes();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.verbose = true;
        System.out.println("Stub backend listening on " + server.getBaseUrl());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:<port>/api}: the server URL the agents are given. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    /** A copy of what a collection holds (the names of API.md's {@code /_stub/{collection}}). */
    public synchronized List<Map<String, Object>> stored(String collection) {
        return JSON.convertValue(collections.getOrDefault(collection, List.of()), new TypeReference<>() { });
    }

    private void defineRoutes() {
        route("POST", "/v3/agents/build-sessions", c -> data(createSession(c.json(), "BUILD")));
        route("POST", "/v3/agents/build-sessions/pull-request", c -> data(createSession(c.json(), "PULLREQUEST")));
        route("GET", "/v3/agents/build-sessions/{bsId}", c -> data(sessions.get(c.param("bsId"))));
        route("GET", "/v3/agents/labs/{labId}/build-session", c -> data(sessions.get(labSessions.get(c.param("labId")))));
        route("GET", "/v3/agents/labs/{labId}", c -> data(lab(c.param("labId"))));

        route("POST", "/v5/agents/buildmapping", c -> {
            JsonNode body = c.json();
            String bsId = body.path("meta").path("buildSessionId").asText(null);
            keep("buildmaps", c.record().put("bsId", bsId).set("body", body));
            buildMapsSubmitted.add(bsId);
            return ok();
        });
        route("POST", "/v5/agents/partial-buildmapping/build-sessions/{bsId}/parts/{part}", c -> store("buildmaps", c));
        route("GET", "/v5/agents/buildmapping/build-sessions/{bsId}/submitted",
                c -> data(JSON.createObjectNode().put("submitted", buildMapsSubmitted.contains(c.param("bsId")))));
        route("POST", "/v5/agents/build-sessions/{bsId}/buildend", c -> {
            buildMapsSubmitted.add(c.param("bsId"));
            return store("scan-ends", c);
        });
        route("PUT", "/v1/agents/integration-builds/{bsId}/components", c -> components(c, true));
        route("DELETE", "/v1/agents/integration-builds/{bsId}/components", c -> components(c, false));

        route("GET", "/v1/agents/build-sessions/{bsId}/git/submitted",
                c -> data(JSON.createObjectNode().put("submitted", gitData.containsKey(c.param("bsId")))));
        route("GET", "/v1/agents/build-sessions/{bsId}/git/ref-commit", c -> data(refCommit(c.param("bsId"))));
        route("POST", "/v1/agents/build-sessions/{bsId}/git", c -> {
            gitData.put(c.param("bsId"), c.json());
            return store("git", c);
        });

        route("POST", "/v5/agents/agent-events", c -> store("agent-events", c));
        route("POST", "/v5/agents/agent-events/build-end", c -> store("build-ends", c));
        route("POST", "/v5/agents/build-sessions/{bsId}/module-dependencies", c -> store("module-dependencies", c));
        route("POST", "/v5/agents/build-sessions/{bsId}/tags", c -> store("tags", c));
        route("POST", "/v5/agents/build-sessions/{bsId}/modules/{moduleName}/cached-skipped", c -> {
            store("cached-skipped", c);
            return data(JSON.createObjectNode().put("result", "SUCCESS"));
        });

        route("POST", "/v4/agents/test-events", c -> store("test-events", c));
        route("POST", "/v4/agents/executions/start", c -> data(startExecution(c.json())));
        route("POST", "/v4/agents/executions/end", c -> endExecution(c.json()));
        route("GET", "/v4/agents/executions/labs/{labId}/active", c -> data(activeExecution(c.param("labId"))));
        route("GET", "/v4/agents/executions/labs/{labId}/{executionId}", c -> {
            ObjectNode execution = execution(c.param("executionId"));
            return data(execution != null && c.param("labId").equals(execution.path("labId").asText()) ? execution : null);
        });

        route("POST", "/v6/agents/{bsId}/footprints/{testStage}/{cfgBsId}", c -> {
            store("footprints", c);
            return empty();
        });
        route("POST", "/v6/agents/{bsId}/footprints", c -> {
            store("footprints", c);
            return empty();
        });

        route("GET", "/v3/test-exclusions/{bsId}/{testStage}", this::exclusions);
        route("GET", "/v3/test-exclusions/{bsId}/{testStage}/{module}", this::exclusions);
        route("GET", "/v4/test-exclusions/{bsId}/{testStage}/{testGroupId}", this::exclusions);
        route("GET", "/v4/test-exclusions/{bsId}/{testStage}/{testGroupId}/{module}", this::exclusions);
        route("PUT", "/v3/test-exclusions/{bsId}/{testStage}", c -> {
            JsonNode body = c.json();
            ObjectNode set = JSON.createObjectNode()
                    .put("testSelectionEnabled", body.path("testSelectionEnabled").asBoolean(true))
                    .put("recommendationSetStatus", body.path("recommendationSetStatus").asText("ready"));
            set.set("excludedTests", body.has("excludedTests") ? body.get("excludedTests") : JSON.createArrayNode());
            exclusions.put(c.param("bsId") + "/" + c.param("testStage"), set);
            return ok();
        });

        route("GET", "/v5/agents/builds/{bsId}/instrumentation-methodology", c -> {
            String methodology = methodologies.get(c.param("bsId"));
            return data(methodology == null ? null : JSON.createObjectNode().put("methodology", methodology));
        });
        route("PUT", "/v5/agents/builds/{bsId}/instrumentation-methodology", c -> {
            methodologies.put(c.param("bsId"), c.json().path("methodology").asText(null));
            return ok();
        });
        route("GET", "/v2/test/status/{executionId}", c -> testStatus(c.param("executionId"), c.param("testName")));
        route("GET", "/v1/agents/time",
                c -> data(JSON.createObjectNode().put("utcTimestamp_ms", System.currentTimeMillis())));
        route("GET", "/v2/agents/configuration", c -> data(configuration));
        route("PUT", "/v2/agents/configuration", c -> {
            configuration = c.json();
            return ok();
        });
        route("POST", "/v2/agents/logs", c -> store("logs", c));
        route("GET", "/v2/agents/versions/recommended", c -> {
            ObjectNode answer = JSON.createObjectNode();
            answer.putObject("agent").put("version", c.param("currentVersion"));
            return new Answer(200, answer);
        });
        route("GET", "/v2/agents/versions/download", c -> data(null));
        route("POST", "/v1/agents/blobs/{bsId}/{remoteFileName}", c -> {
            keep("blobs", c.record().put("size", c.body().length));
            return empty();
        });
        route("POST", "/v2/agents/test-reports/{bsId}", c -> report(c, "test-report"));
        route("POST", "/v2/agents/external-report/{bsId}", c -> report(c, "external-report"));
        route("GET", "/_stub/{collection}",
                c -> new Answer(200, JSON.valueToTree(collections.getOrDefault(c.param("collection"), List.of()))));
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path.substring(1).split("/"), handler));
    }

    // ---- the store and what reads it (called under the server's lock) ----

    private JsonNode keep(String collection, JsonNode item) {
        collections.computeIfAbsent(collection, k -> new ArrayList<>()).add(item);
        return item;
    }

    private Answer store(String collection, Call c) throws IOException {
        keep(collection, c.record().set("body", c.json()));
        return ok();
    }

    private ObjectNode createSession(JsonNode body, String type) {
        ObjectNode session = body.isObject() ? ((ObjectNode) body).deepCopy() : JSON.createObjectNode();
        String labId = session.path("labId").asText(null);
        String checksum = session.path("checksum").asText(null);
        for (JsonNode old : collections.getOrDefault("build-sessions", List.of())) {
            boolean sameChecksum = checksum != null && checksum.equals(old.path("checksum").asText(null));
            boolean sameLabBuild = labId != null && labId.equals(old.path("labId").asText(null))
                    && session.path("appName").equals(old.path("appName"))
                    && session.path("buildName").equals(old.path("buildName"));
            if ("BUILD".equals(type) && (sameChecksum || sameLabBuild)) {
                return (ObjectNode) old;
            }
        }
        if (session.path("buildSessionId").asText("").isEmpty()) {
            session.put("buildSessionId", UUID.randomUUID().toString());
        }
        if (checksum != null && session.path("buildName").asText("").isEmpty()) {
            // a build known only by its workspace checksum (FTV without a build name) is named after it
            session.put("buildName", checksum);
        }
        if ("PULLREQUEST".equals(type) && !session.has("additionalParams")) {
            ObjectNode additional = session.putObject("additionalParams");
            additional.set("packagesIncluded", session.get("packagesIncluded"));
            additional.set("packagesExcluded", session.get("packagesExcluded"));
        }
        if ("PULLREQUEST".equals(type)) {
            // a pull request's session is its latest commit, on a branch named after the pull request
            JsonNode pullRequest = session.path("pullRequestParams");
            session.put("buildName", pullRequest.path("latestCommit").asText(null))
                    .put("branchName", "PR-" + pullRequest.path("pullRequestNumber").asText());
        }
        session.put("buildSessionType", type).put("createdAt", System.currentTimeMillis());
        String bsId = session.get("buildSessionId").asText();
        sessions.put(bsId, session);
        keep("build-sessions", session);
        if (labId != null) {
            nameLab(labId, bsId);
        }
        return session;
    }

    private void nameLab(String labId, String bsId) {
        if (!labSessions.containsKey(labId)) {
            keep("labs", JSON.createObjectNode().put("labId", labId));
        }
        if (bsId != null) {
            labSessions.put(labId, bsId);
        }
    }

    private ObjectNode lab(String labId) {
        nameLab(labId, null);
        ObjectNode lab = JSON.createObjectNode().put("labId", labId);
        ObjectNode session = sessions.get(labSessions.get(labId));
        for (String field : new String[] {"appName", "branchName", "buildName"}) {
            lab.put(field, session == null ? null : session.path(field).asText(null));
        }
        return lab;
    }

    private Answer components(Call c, boolean add) throws IOException {
        String bsId = c.param("bsId");
        List<JsonNode> stored = collections.computeIfAbsent("components", k -> new ArrayList<>());
        for (JsonNode component : c.json().path("components")) {
            // a component is its build session id, else its app, branch and build
            List<String> key = componentKey(component);
            stored.removeIf(rec -> bsId.equals(rec.path("bsId").asText()) && key.equals(componentKey(rec.path("component"))));
            if (add) {
                stored.add(c.record().set("component", component));
            }
        }
        return empty();
    }

    private static List<String> componentKey(JsonNode component) {
        String id = component.path("buildSessionId").asText(null);
        return id != null ? List.of(id) : Arrays.asList(component.path("appName").asText(null),
                component.path("branch").asText(null), component.path("build").asText(null));
    }

    /** The newest git commit sent for an earlier build session of the same app and branch. */
    private ObjectNode refCommit(String bsId) {
        ObjectNode session = sessions.get(bsId);
        List<JsonNode> git = collections.getOrDefault("git", List.of());
        for (int i = git.size() - 1; i >= 0 && session != null; i--) {
            ObjectNode other = sessions.get(git.get(i).path("bsId").asText());
            if (other != null && other != session && other.path("appName").equals(session.path("appName"))
                    && other.path("branchName").equals(session.path("branchName"))) {
                return JSON.createObjectNode().put("commit", git.get(i).path("body").path("commit").asText(null))
                        .put("sendFullData", false);
            }
        }
        return JSON.createObjectNode().put("commit", (String) null).put("sendFullData", true);
    }

    private ObjectNode startExecution(JsonNode body) {
        String labId = body.path("labId").asText(null);
        ObjectNode active = activeExecution(labId);
        if (active != null) {
            active.put("status", "ended").put("endedAt", System.currentTimeMillis());
        }
        String id = body.path("executionId").asText("");
        ObjectNode execution = JSON.createObjectNode()
                .put("executionId", id.isEmpty() ? UUID.randomUUID().toString() : id)
                .put("status", "created").put("pendingDelete", false)
                .put("buildSessionId", body.path("buildSessionId").asText(null))
                .put("testStage", body.path("testStage").asText(null))
                .put("testGroupId", body.path("testGroupId").asText(null))
                .put("labId", labId).put("startedAt", System.currentTimeMillis());
        keep("executions", execution);
        if (labId != null) {
            nameLab(labId, execution.get("buildSessionId").asText(null));
        }
        return execution;
    }

    private Answer endExecution(JsonNode body) {
        String id = body.path("executionId").asText("");
        ObjectNode execution = id.isEmpty() ? activeExecution(body.path("labId").asText(null)) : execution(id);
        if (execution == null) {
            return data(null);
        }
        execution.put("status", "ended").put("endedAt", System.currentTimeMillis());
        return ok();
    }

    private ObjectNode activeExecution(String labId) {
        List<JsonNode> executions = collections.getOrDefault("executions", List.of());
        for (int i = executions.size() - 1; i >= 0; i--) {
            JsonNode execution = executions.get(i);
            if (labId != null && labId.equals(execution.path("labId").asText(null))
                    && "created".equals(execution.path("status").asText())) {
                return (ObjectNode) execution;
            }
        }
        return null;
    }

    private ObjectNode execution(String executionId) {
        List<JsonNode> executions = collections.getOrDefault("executions", List.of());
        for (int i = executions.size() - 1; i >= 0; i--) {
            if (executions.get(i).path("executionId").asText().equals(executionId)) {
                return (ObjectNode) executions.get(i);
            }
        }
        return null;
    }

    private Answer exclusions(Call c) {
        ObjectNode set = exclusions.get(c.param("bsId") + "/" + c.param("testStage"));
        if (set == null) {
            set = JSON.createObjectNode().put("testSelectionEnabled", false).put("recommendationSetStatus", "ready");
            set.putArray("excludedTests");
        }
        return new Answer(200, set);
    }

    /** The last test event received for the test in the execution: testStart gives "started". */
    private Answer testStatus(String executionId, String testName) {
        String status = null;
        for (JsonNode rec : collections.getOrDefault("test-events", List.of())) {
            for (JsonNode event : rec.path("body").path("events")) {
                String execution = event.path("executionId").asText(rec.path("body").path("executionId").asText());
                if (execution.equals(executionId) && event.path("testName").asText().equals(testName)) {
                    status = "testEnd".equals(event.path("type").asText())
                            ? event.path("result").asText("ended") : "started";
                }
            }
        }
        if (status == null) {
            return data(null);
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray("tests").addObject().put("status", status);
        return new Answer(200, answer);
    }

    private Answer report(Call c, String kind) throws IOException {
        ObjectNode rec = c.record().put("kind", kind);
        if (c.contentType() != null && c.contentType().startsWith("multipart/")) {
            rec.set("parts", parts(c.body(), c.contentType()));
        } else {
            rec.set("body", c.json());
        }
        keep("reports", rec);
        return ok();
    }

    /** Names, file names and sizes of the parts of a multipart body. */
    private static ArrayNode parts(byte[] body, String contentType) {
        ArrayNode parts = JSON.createArrayNode();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(at, headersEnd);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            parts.addObject().put("name", name.find() ? name.group(1) : null)
                    .put("fileName", fileName.find() ? fileName.group(1) : null)
                    .put("size", next - headersEnd - 4);
            at = next + 2;
        }
        return parts;
    }

    private static Answer data(JsonNode data) {
        if (data == null) {
            return error(404, "not found");
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("data", data);
        return new Answer(200, answer);
    }

    private static Answer error(int status, String message) {
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("error").put("code", status).put("message", message);
        return new Answer(status, answer);
    }

    private static Answer ok() {
        return new Answer(200, JSON.createObjectNode());
    }

    private static Answer empty() {
        return new Answer(200, null);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        Answer answer;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring("/api".length());
        try (InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            answer = dispatch(method, path, query(exchange.getRequestURI().getRawQuery()), body,
                    exchange.getRequestHeaders().getFirst("Content-Type"));
        } catch (Exception e) {
            int status = e instanceof IOException ? 400 : 500;
            if (status == 500) {
                e.printStackTrace();
            }
            answer = error(status, String.valueOf(e));
        }
        if (verbose) {
            System.out.println(answer.status() + " " + method + " " + exchange.getRequestURI());
        }
        byte[] out = answer.body() == null ? null : JSON.writeValueAsBytes(answer.body());
        if (out != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(answer.status(), out == null ? -1 : out.length);
        if (out != null) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    private synchronized Answer dispatch(String method, String path, Map<String, String> query, byte[] body,
                                         String contentType) throws IOException {
        String[] segments = path.replaceAll("//+", "/").replaceAll("^/|/$", "").split("/");
        for (Route route : routes) {
            if (route.method().equals(method) && route.pattern().length == segments.length) {
                Map<String, String> params = new LinkedHashMap<>();
                boolean match = true;
                for (int i = 0; i < segments.length && match; i++) {
                    String want = route.pattern()[i];
                    String got = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
                    if (want.startsWith("{")) {
                        params.put(want.substring(1, want.length() - 1), got);
                    } else {
                        match = want.equals(got);
                    }
                }
                if (match) {
                    return route.handler().handle(new Call(params, query, body, contentType));
                }
            }
        }
        System.err.println("Stub backend: no route for " + method + " /api" + path);
        keep("unmatched", JSON.createObjectNode().put("method", method).put("path", "/api" + path));
        return data(null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
