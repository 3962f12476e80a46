package io.velradex.onpremise.agents.commons.utils;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws IllegalArgumentException with the message when the reference is null
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            // Both checks throw IllegalArgumentException, null included, and return the argument
            // for inline use.
            throw new IllegalArgumentException(message);
        }
        return reference;
    }

    /**
     * @throws IllegalArgumentException with the message when the text is null, empty or blank
     */
    public static String checkHasText(String text, String message) {
        // trim() removes only characters up to U+0020, so text of other whitespace (e.g.
        // non-breaking spaces) passes. The text is returned untrimmed.
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }
}
