package io.velradex.onpremise.agents.infra.git.utils;

import java.io.File;

public class GitFileFilter {
    /**
     * Git shows this path for the missing side of an added or deleted file.
     */
    public static final String PATH_NOT_EXISTS = "/dev/null";

    protected static final String JAVA_EXT = ".java";
    protected static final String GROOVY_EXT = ".groovy";
    protected static final String KOTLIN_EXT = ".kt";

    protected static final String SRC = "src";
    protected static final String TEST = "test";
    protected static final String RESOURCES = "resources";
    protected static final String GIT_FILE_SEPARATOR = "/";

    protected static final String SRC_TEST_GIT = SRC + GIT_FILE_SEPARATOR + TEST + GIT_FILE_SEPARATOR;

    private final static String[] INCLUDES_END_WITH_PATTERNS = { JAVA_EXT, GROOVY_EXT, KOTLIN_EXT, "pom.xml", ".gradle"};
    /**
     * The second pattern starts with the first, so it can never reject a path the first has not
     * already rejected.
     */
    protected final static String[] EXCLUDE_CONTAINS_PATTERNS = { SRC_TEST_GIT, SRC_TEST_GIT + RESOURCES + GIT_FILE_SEPARATOR};

    public boolean match(String filePath) {
        // The file doesn't exist (was deleted, added, etc...), we want to keep these
        if (filePath == null || filePath.equals(PATH_NOT_EXISTS)) {
            return true;
        }

        // Go through all exclude patterns, rejects everything under test folders
        for (String pattern : EXCLUDE_CONTAINS_PATTERNS) {
            // Local separators are normalised to "/" before matching; on Windows
            // "a\\src\\test\\X.java" becomes "a/src/test/X.java" and is excluded. The include
            // check below uses the raw path, which is fine because it only looks at the ending.
            if (filePath.replace(File.separator, GIT_FILE_SEPARATOR).contains(pattern)) {
                return false;
            }
        }

        // Go through all include patterns, if an extension matches, return match
        for (String pattern : INCLUDES_END_WITH_PATTERNS) {
            // Plain suffix match, so "build.gradle" and "x.gradle" both match via ".gradle", and
            // any name ending in "pom.xml" matches.
            if (filePath.endsWith(pattern)) {
                return true;
            }
        }

        // Anything not excluded but with no listed ending, e.g. "README.md", is rejected.
        return false;
    }

    public static boolean isPathDefined(String path) {
        return path!= null && !path.equals(PATH_NOT_EXISTS);
    }
}
