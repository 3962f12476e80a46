package io.velradex.opentelemetry.propagators.utils;

import io.velradex.opentelemetry.baggage.BaggageConstants;
import lombok.experimental.UtilityClass;

/**
 * Reads the test identity from a Cookie header ("name=value; name2=value2"). The cookies carry the
 * baggage key names; the test side (Selenium) sets the test name and test session id cookies.
 */
@UtilityClass
public class CookieContextPropagatorHelper {

    private static final String COOKIE_SEPARATOR = ";";
    private static final char NAME_VALUE_SEPARATOR = '=';

    /**
     * @return the test name cookie value, or null when absent or empty.
     */
    public static String extractTestName(String cookieHeader) {
        return getCookieValue(cookieHeader, BaggageConstants.X_SL_TEST_NAME);
    }

    /**
     * The test session id cookie wins; the older execution id cookie is read only without it.
     *
     * @return the execution id, or null when neither cookie holds one.
     */
    @SuppressWarnings("deprecation")
    public static String extractExecutionId(String cookieHeader) {
        // The header "x-sl-test-session-id=exec-1; x-sl-execution-id=old" gives "exec-1". The
        // older cookie is read only when the session id cookie is missing or empty.
        String executionId = getCookieValue(cookieHeader, BaggageConstants.X_SL_TEST_SESSION_ID);
        if (executionId == null) {
            executionId = getCookieValue(cookieHeader, BaggageConstants.X_SL_EXECUTION_ID);
        }
        return executionId;
    }

    /**
     * Names match exactly (cookie names are case-sensitive); the first cookie of that name wins.
     * Values are taken raw, only surrounding double quotes are removed.
     */
    private static String getCookieValue(String cookieHeader, String cookieName) {
        if (cookieHeader == null) {
            return null;
        }
        // Cookies are split on ";" alone, so a value cannot contain one.
        for (String cookie : cookieHeader.split(COOKIE_SEPARATOR)) {
            int separatorIndex = cookie.indexOf(NAME_VALUE_SEPARATOR);
            // Parts without "=" are skipped. The name is trimmed, so " x-sl-test-name" after "; "
            // still matches.
            if (separatorIndex < 0 || !cookie.substring(0, separatorIndex).trim().equals(cookieName)) {
                continue;
            }
            String value = cookie.substring(separatorIndex + 1).trim();
            // A lone quote stays as it is, because stripping needs at least two characters. A
            // quoted empty value """" becomes empty.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // The first cookie with the name ends the search, even when it is empty. A later
            // cookie with the same name is never read.
            return value.isEmpty() ? null : value;
        }
        return null;
    }
}
