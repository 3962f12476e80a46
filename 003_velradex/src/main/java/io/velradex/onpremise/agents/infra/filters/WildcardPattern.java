package io.velradex.onpremise.agents.infra.filters;

import java.util.regex.Pattern;

import lombok.Getter;

/**
 * Matches whole strings against comma-separated wildcard expressions: '*' stands for any run of
 * characters (also none), '?' for exactly one; every other character is literal and matching is
 * case-sensitive. Spaces around each expression are ignored. A null expression matches nothing.
 */
public class WildcardPattern {

    private static final String SEPARATOR = ",";

    @Getter
    private final String initialExpression;

    private final Pattern pattern;

    public WildcardPattern(String expression) {
        this(expression, false);
    }

    /**
     * @param useInitialExpression true to take the expression as a regular expression as is
     */
    public WildcardPattern(String expression, boolean useInitialExpression) {
        this.initialExpression = expression;
        if (expression == null) {
            this.pattern = null;
        } else if (useInitialExpression) {
            // In this mode commas and wildcards keep their regex meaning. An invalid expression
            // throws PatternSyntaxException here.
            this.pattern = Pattern.compile(expression);
        } else {
            this.pattern = Pattern.compile(toRegex(expression));
        }
    }

    public boolean matches(String value) {
        return pattern != null && value != null && pattern.matcher(value).matches();
    }

    private static String toRegex(String expression) {
        StringBuilder regex = new StringBuilder();
        String[] alternatives = expression.split(SEPARATOR);
        // Only for an expression made of commas alone, such as ",". The empty regex then matches
        // only the empty string.
        if (alternatives.length == 0) {
            return "";
        }
        for (int i = 0; i < alternatives.length; i++) {
            if (i > 0) {
                regex.append('|');
            }
            // Grouping keeps each alternative whole, e.g. "a*,b" gives (?:\Qa\E.*)|(?:\Qb\E).
            // split drops trailing empties, so "a," equals "a", but ",a" keeps an empty
            // alternative that matches "".
            regex.append("(?:").append(wildcardToRegex(alternatives[i].trim())).append(')');
        }
        return regex.toString();
    }

    private static String wildcardToRegex(String wildcard) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*' || c == '?') {
                appendLiteral(regex, literal);
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        appendLiteral(regex, literal);
        return regex.toString();
    }

    private static void appendLiteral(StringBuilder regex, StringBuilder literal) {
        if (literal.length() > 0) {
            // Quoting keeps '.' and other regex characters literal, so "com.acme" does not match
            // "comXacme".
            regex.append(Pattern.quote(literal.toString()));
            literal.setLength(0);
        }
    }
}
