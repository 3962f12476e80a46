package io.velradex.onpremise.agents.instrument.filters.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the customer's rule texts usable inside the aggregated regular expressions: '$' of nested
 * class names and the parentheses of method signatures stand for themselves, not for regex syntax.
 */
final class CustomRegexEscaper {

    private CustomRegexEscaper() {
    }

    /**
     * "a.b.Outer$Inner" gives "a.b.Outer\$Inner".
     */
    static List<String> escapeNestedClassesNames(List<String> classNames) {
        // Unescaped, '$' is the end-of-input anchor in a regex.
        return escape(classNames, "$");
    }

    /**
     * "private int myMethod(String, int)" gives "private int myMethod\(String, int\)".
     */
    static List<String> escapeMethodsBrackets(List<String> methodRegexes) {
        // '(' and ')' are escaped one by one, so unbalanced parentheses are handled too.
        return escape(methodRegexes, "()");
    }

    /**
     * Puts a backslash before each of the characters that has none yet.
     */
    private static List<String> escape(List<String> values, String characters) {
        // Returns a new list in the same order; the input list is not changed.
        List<String> escaped = new ArrayList<>();
        for (String value : values) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // A character already preceded by a backslash is left alone, so "a\$b" stays
                // "a\$b" and escaping twice changes nothing.
                if (characters.indexOf(c) >= 0 && (i == 0 || value.charAt(i - 1) != '\\')) {
                    builder.append('\\');
                }
                builder.append(c);
            }
            escaped.add(builder.toString());
        }
        return escaped;
    }
}
