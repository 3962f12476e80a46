package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shortens a token before it is written anywhere: only its last 10 characters are kept, after
 * "...". Tokens of 10 characters or fewer are kept as they are.
 */
public final class TokenTruncated {

    static final int VISIBLE_CHARS = 10;
    static final String ELLIPSIS = "...";
    private static final String MASK = "***";
    /** "-token" as a whole argument, then its value: the value is replaced by the mask. */
    private static final Pattern TOKEN_ARG_IN_COMMAND_LINE = Pattern.compile("(^|\\s)-token\\s+\\S+");

    private TokenTruncated() {
    }

    public static String truncate(String token) {
        if (token == null || token.length() <= VISIBLE_CHARS) {
            return token;
        }
        // For example, the 14 characters "abcdefghijklmn" give "...efghijklmn".
        return ELLIPSIS + token.substring(token.length() - VISIBLE_CHARS);
    }

    /**
     * With sl.maskData=true nothing of the token is shown (an empty string); otherwise it is
     * truncated.
     */
    public static String truncateOrMask(String token) {
        if (SystemPropertiesHelper.getBoolProperty("sl.maskData", false)) {
            // The empty string shows nothing of the token, not even its length.
            return "";
        }
        return truncate(token);
    }

    /**
     * Replaces the value of every "-token &lt;value&gt;" in a command line with "***", e.g.
     * "java -token abc -jar" gives "java -token *** -jar". Null gives "&lt;null&gt;".
     */
    public static String maskTokenInCommandLine(String commandLine) {
        if (commandLine == null) {
            return "<null>";
        }
        Matcher matcher = TOKEN_ARG_IN_COMMAND_LINE.matcher(commandLine);
        // $1 keeps the whitespace before -token. Any whitespace between -token and its value
        // becomes one space.
        return matcher.replaceAll("$1-token " + Matcher.quoteReplacement(MASK));
    }
}
