package io.velradex.onpremise.agents.commons.instrument.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches "className.methodName" against a comma-separated filter of patterns in which '*' stands
 * for any text, e.g. "a.b.Foo.*,*.run". A null or empty filter matches nothing.
 */
public class MethodMatcher {
    private final List<Pattern> patterns = new ArrayList<>();

    public MethodMatcher(String methodFilter) {
        if (methodFilter == null) {
            return;
        }
        // Blank parts, such as those from "a,,b" or a trailing comma, are skipped. A blank filter
        // therefore leaves no patterns and matches nothing.
        for (String part : methodFilter.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                // The whole text is quoted, then the quote is closed and reopened around each '*':
                // "a.b.*" becomes \Qa.b.\E.*\Q\E, so dots stay literal.
                patterns.add(Pattern.compile(Pattern.quote(trimmed).replace("*", "\\E.*\\Q")));
            }
        }
    }

    public boolean matches(String className, String methodName) {
        String fullName = className + "." + methodName;
        for (Pattern pattern : patterns) {
            // matches() needs the whole name: "Foo.run" does not match "a.b.Foo.run" without a
            // leading '*'.
            if (pattern.matcher(fullName).matches()) {
                return true;
            }
        }
        return false;
    }
}
