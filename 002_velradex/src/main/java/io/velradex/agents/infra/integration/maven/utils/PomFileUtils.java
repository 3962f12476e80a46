package io.velradex.agents.infra.integration.maven.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class PomFileUtils {
    public static final String DEFAULT_INDENT = "    ";

    /**
     * Only the first match is used: the white space between a newline and one of these elements is
     * taken as one indent level, so a tab-indented pom gives a tab.
     */
    private static final Pattern CHILD_ELEMENT_INDENT = Pattern.compile("\\n([ \\t]+)<(modelVersion|groupId|artifactId)>");

    /**
     * The indent string repeated indentLevel times ("" for 0 or less).
     */
    public static String prepareIndentStr(String indentStr, int indentLevel) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indentLevel; i++) {
            sb.append(indentStr);
        }
        return sb.toString();
    }

    /**
     * The indent unit of a pom: the leading white space of the project's first child elements, or 4
     * spaces when none is found.
     */
    public static String detectIndent(String pomContent) {
        Matcher matcher = CHILD_ELEMENT_INDENT.matcher(pomContent);
        // For "\n  <groupId>" the indent is two spaces; a pom whose first child element is on the
        // same line as its parent gives the default.
        return matcher.find() ? matcher.group(1) : DEFAULT_INDENT;
    }
}
