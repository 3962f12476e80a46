/*
 * Checks a raw token in stages and stops at the first structural failure: emptiness, the
 * three-part split, then base64url JSON decoding of the header and the payload. The server and
 * customer id claims are checked separately, so one token can collect both errors. The result is a
 * TokenData that is valid only when no error was added.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Reads a token: a JWT, three base64url parts separated by '.' (header, payload, signature), whose
 * JSON payload holds the claims {@value #SERVER_CLAIM} (the server URL, ending in /api) and
 * {@value #CUSTOMER_ID_CLAIM}. The signature is not checked here; the server checks the token on
 * every request.
 */
public final class TokenParser {

    public static final String SERVER_CLAIM = "server";
    public static final String CUSTOMER_ID_CLAIM = "customerId";

    private TokenParser() {
    }

    /**
     * Never throws: whatever is wrong with the token is listed in the result's validation errors.
     */
    public static TokenData parseAndValidate(String rawToken) {
        TokenData tokenData = new TokenData();
        if (rawToken == null || rawToken.trim().isEmpty()) {
            tokenData.addValidationError(TokenError.EMPTY_TOKEN);
            return tokenData;
        }

        // The limit -1 keeps trailing empty parts, so "a.b." splits into three parts with an empty
        // signature and is accepted, while "a.b" gives two parts and is malformed.
        String[] parts = rawToken.trim().split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty()) {
            tokenData.addValidationError(TokenError.MALFORMED_TOKEN);
            return tokenData;
        }
        // The header is decoded only to check its form; its content is not used.
        if (decodeJsonObject(parts[0]) == null) {
            tokenData.addValidationError(TokenError.INVALID_HEADER);
            return tokenData;
        }
        Map<String, Object> claims = decodeJsonObject(parts[1]);
        if (claims == null) {
            tokenData.addValidationError(TokenError.INVALID_PAYLOAD);
            return tokenData;
        }

        String server = stringClaim(claims, SERVER_CLAIM);
        if (server == null) {
            tokenData.addValidationError(TokenError.MISSING_SERVER);
        } else if (!isHttpUrl(server)) {
            tokenData.addValidationError(TokenError.INVALID_SERVER);
        } else {
            tokenData.setServer(server);
        }

        String customerId = stringClaim(claims, CUSTOMER_ID_CLAIM);
        if (customerId == null) {
            tokenData.addValidationError(TokenError.MISSING_CUSTOMER_ID);
        } else {
            tokenData.setCustomerId(customerId);
        }
        return tokenData;
    }

    private static Map<String, Object> decodeJsonObject(String part) {
        try {
            // Stripping '=' lets padded and unpadded parts decode the same way; invalid base64
            // throws IllegalArgumentException, which is caught below as null.
            String json = new String(Base64.getUrlDecoder().decode(stripPadding(part)), StandardCharsets.UTF_8);
            // Only a JSON object counts; an array or scalar payload is rejected before mapping.
            if (!json.trim().startsWith("{")) {
                return null;
            }
            return JsonObjectMapper.toMapObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stripPadding(String part) {
        int end = part.length();
        while (end > 0 && part.charAt(end - 1) == '=') {
            end--;
        }
        return part.substring(0, end);
    }

    /**
     * A blank claim counts as missing; a non-string value is taken by its toString, e.g. the
     * number 42 gives "42".
     */
    private static String stringClaim(Map<String, Object> claims, String name) {
        Object value = claims.get(name);
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }

    private static boolean isHttpUrl(String value) {
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            // A URL without a host, such as "http:/api", fails even with an http scheme; the
            // scheme is compared case-insensitively.
            return uri.getHost() != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (Exception e) {
            return false;
        }
    }
}
