package io.velradex.onpremise.agents.ftv.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the string holds at least one character that is not whitespace.
     */
    public static boolean hasText(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Uses Character.isWhitespace, so a non-breaking space counts as text.
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
