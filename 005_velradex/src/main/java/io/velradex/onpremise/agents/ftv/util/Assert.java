package io.velradex.onpremise.agents.ftv.util;

/**
 * Argument checks; a failed check throws IllegalArgumentException with the given message.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String text, String message) {
        // Whitespace-only text fails too, e.g. "  ".
        if (!StringUtils.hasText(text)) {
            throw new IllegalArgumentException(message);
        }
    }
}
