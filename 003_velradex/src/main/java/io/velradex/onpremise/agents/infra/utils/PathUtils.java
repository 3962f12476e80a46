package io.velradex.onpremise.agents.infra.utils;

import java.io.File;
import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class PathUtils {

    /**
     * Joins the parts with the system separator, adding none where a part already ends with one;
     * e.g. ("", "opt", "a") gives "/opt/a" on Unix.
     */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // No separator is added before the first part or after a part ending in '/' or the
            // system separator; e.g. ("a/", "b") gives "a/b".
            if (i > 0 && !endsWithSeparator(sb)) {
                sb.append(File.separator);
            }
            // Empty middle parts collapse, e.g. ("a", "", "b") gives "a/b" on Unix.
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String join(List<String> parts) {
        return join(parts.toArray(new String[0]));
    }

    /**
     * The folder holding the given path, or null if it has none.
     */
    public static String containingDir(String path) {
        // A bare name such as "a.txt" gives null.
        return new File(path).getParent();
    }

    /**
     * Replaces both '/' and '\' with the system separator.
     */
    public static String toSystemSeparator(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    private static boolean endsWithSeparator(StringBuilder sb) {
        // '/' is accepted on every system; '\' counts only where it is the system separator.
        return sb.length() > 0 && (sb.charAt(sb.length() - 1) == '/' || sb.charAt(sb.length() - 1) == File.separatorChar);
    }
}
