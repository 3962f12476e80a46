package io.velradex.onpremise.agents.integrations.core;

import java.util.regex.Pattern;

/**
 * Builds test ids from the names that test frameworks give to suites, cases and scenarios.
 */
public final class TestIdUtils {

    private static final Pattern SEPARATORS = Pattern.compile("[\\s.]+");

    private TestIdUtils() {
    }

    /**
     * A name as one part of a test id: trimmed, and each run of whitespace or dots becomes one '_',
     * so that the id splits at its own separator dots only and TIA can match its parts. For example
     * " Login  page.v2 " gives "Login_page_v2". A null name stays null.
     */
    public static String normalize(String name) {
        if (name == null) {
            return null;
        }
        // Trimmed first, so outer blanks never become '_', but an outer dot does: '.a' gives '_a'.
        return SEPARATORS.matcher(name.trim()).replaceAll("_");
    }

    /**
     * @return "parent.test", e.g. the SoapUI test suite and test case names
     */
    public static String buildTestId(String parentName, String testName) {
        // Parts are not normalized here; a null part reads 'null', e.g. (null, "t") gives
        // "null.t".
        return parentName + "." + testName;
    }
}
