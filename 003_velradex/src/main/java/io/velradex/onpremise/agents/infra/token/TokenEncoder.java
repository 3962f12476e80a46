package io.velradex.onpremise.agents.infra.token;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * The "encoded" form of a token that the -encodeToken mode writes to a token file: the fixed
 * prefix {@value #PREFIX} followed by the standard base64 of the token's UTF-8 bytes. It only keeps
 * the token from being read at a glance; it is not encryption, and anyone can decode it.
 */
public final class TokenEncoder {

    public static final String PREFIX = "sl-encoded-token:";

    private TokenEncoder() {
    }

    public static boolean isEncoded(String value) {
        // Leading whitespace before the prefix is allowed.
        return value != null && value.trim().startsWith(PREFIX);
    }

    public static String encode(String token) {
        if (token == null) {
            return null;
        }
        // The token is trimmed before encoding, so decode gives back the trimmed token.
        return PREFIX + Base64.getEncoder().encodeToString(token.trim().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Empty when the value is not in the encoded form or its base64 part cannot be read.
     */
    public static Optional<String> decode(String value) {
        if (!isEncoded(value)) {
            return Optional.empty();
        }
        try {
            // Whitespace inside the base64 part is removed, so wrapped lines in a token file still
            // decode.
            String encoded = value.trim().substring(PREFIX.length()).replaceAll("\\s", "");
            String token = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8).trim();
            // A token that decodes to blank counts as unreadable.
            return token.isEmpty() ? Optional.empty() : Optional.of(token);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
