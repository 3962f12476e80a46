package io.velradex.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement of the product's backend, for local runs and tests: prints an unsigned JWT
 * (header {@code {"alg":"none","typ":"JWT"}}, a dummy signature) whose payload names the stub server's URL
 * and a customer id, for the agents' {@code -token} / {@code sl.token}.
 * Usage: {@code java -cp stubs-<version>.jar io.velradex.stubs.StubToken <serverUrl|port> [customerId]}.
 */
public final class StubToken {

    private StubToken() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StubToken <serverUrl ending in /api | port> [customerId]");
            System.exit(2);
        }
        String server = args[0].matches("\\d+") ? "http://127.0.0.1:" + args[0] + "/api" : args[0];
        System.out.println(token(server, args.length > 1 ? args[1] : "local"));
    }

    /** A token whose claims {@code server} and {@code customerId} hold the given values. */
    public static String token(String server, String customerId) throws Exception {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("server", server);
        payload.put("customerId", customerId);
        payload.put("iat", System.currentTimeMillis() / 1000);
        return part("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + part(new ObjectMapper().writeValueAsBytes(payload)) + "."
                + part("stub".getBytes(StandardCharsets.UTF_8));
    }

    private static String part(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
