package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Truncates token values (see {@link TokenTruncated}) inside arguments, JVM system properties and
 * command lines before they are logged.
 */
public final class TokenValueFormatter {

    private static final String TOKEN_ARG = "-token";
    private static final String TOKEN_PROPERTY = "sl.token";
    /** -Dsl.token=value or -Dsl.token="value": group 1 is the prefix with the opening quote, group 2 the value. */
    private static final Pattern TOKEN_SYS_PROPERTY = Pattern.compile("(-D" + Pattern.quote(TOKEN_PROPERTY) + "=\"?)([^\"\\s]+)");

    private TokenValueFormatter() {
    }

    public static String truncateTokenArgValue(String tokenValue) {
        return TokenTruncated.truncate(tokenValue);
    }

    /**
     * Truncates the given token wherever it appears in the text, and the value of every
     * -Dsl.token property in it (quoted or not), so a null token still works.
     */
    public static String truncateTokenSysProperty(String text, String token) {
        if (text == null) {
            return null;
        }
        String result = text;
        // An empty token is skipped because replacing "" would insert the truncated value between
        // every character of the text.
        if (token != null && !token.isEmpty()) {
            result = result.replace(token, TokenTruncated.truncate(token));
        }
        // This pass runs even when no token is given, so -Dsl.token values are truncated when the
        // token itself is not known.
        Matcher matcher = TOKEN_SYS_PROPERTY.matcher(result);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a '$' or '\' in the value from being read as a group
            // reference by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + TokenTruncated.truncate(matcher.group(2))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * A copy of the arguments where the value after "-token" and every -Dsl.token property are
     * truncated.
     */
    public static List<String> truncateTokenInArgs(List<String> args) {
        if (args == null) {
            return null;
        }
        List<String> result = new ArrayList<>(args.size());
        boolean previousIsTokenArg = false;
        for (String arg : args) {
            // Only the argument right after "-token" is truncated whole. Every other argument,
            // including "-token" itself, has only its -Dsl.token values truncated.
            result.add(previousIsTokenArg ? truncateTokenArgValue(arg) : truncateTokenSysProperty(arg, null));
            // The flag is set after adding, so it applies to the next argument. The match ignores
            // case, so "-TOKEN" counts too.
            previousIsTokenArg = TOKEN_ARG.equalsIgnoreCase(arg);
        }
        return result;
    }

    /**
     * The arguments as a JSON array, with the token values truncated.
     */
    public static String toJson(String[] args) {
        if (args == null) {
            // The text "null" is returned so the log gets a JSON null literal.
            return "null";
        }
        return JsonObjectMapper.toJson(truncateTokenInArgs(Arrays.asList(args)));
    }

    /**
     * The system properties as text, with the value of sl.token truncated.
     */
    public static String toStringSysPropertiesWithToken(Map<String, String> sysProperties) {
        if (sysProperties == null) {
            return "null";
        }
        // Copying leaves the caller's map unchanged and keeps its iteration order in the output.
        Map<String, String> copy = new LinkedHashMap<>(sysProperties);
        if (copy.containsKey(TOKEN_PROPERTY)) {
            copy.put(TOKEN_PROPERTY, TokenTruncated.truncate(copy.get(TOKEN_PROPERTY)));
        }
        return copy.toString();
    }
}
