/*
 * Decides whether a repository path is a JVM source or build file worth collecting. Paths
 * containing a src/test/ folder are rejected first; any other path is accepted only if it ends
 * with a listed extension or build file name. For instance, app/src/main/Foo.kt passes, but
 * app/src/test/FooTest.java and README.md do not.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;

import io.velradex.dependencies.org.slf4j.Logger;

public class GitFileFilter {

    private static final Logger LOG = LogFactory.getLogger(GitFileFilter.class);

    private static final String PATH_NOT_EXISTS = "/dev/null";
    private static final String JAVA_EXT = ".java";
    private static final String GROOVY_EXT = ".groovy";
    private static final String KOTLIN_EXT = ".kt";
    private static final String SCALA_EXT = ".scala";
    private static final String SCALA_SHORT_EXT = ".sc";
    private static final String SRC = "src";
    private static final String TEST = "test";
    private static final String RESOURCES = "resources";
    private static final String GIT_FILE_SEPARATOR = "/";
    private static final String SRC_TEST_GIT = SRC + GIT_FILE_SEPARATOR + TEST + GIT_FILE_SEPARATOR;

    private static final String[] INCLUDES_END_WITH_PATTERNS = {
            JAVA_EXT,
            GROOVY_EXT,
            KOTLIN_EXT,
            SCALA_EXT,
            SCALA_SHORT_EXT,
            "pom.xml",
            ".gradle"
    };

    /**
     * These are matched as substrings anywhere in the path, so x/mysrc/test/a.java is excluded as
     * well.
     */
    protected static final String[] EXCLUDE_CONTAINS_PATTERNS = {
            SRC_TEST_GIT,
            SRC_TEST_GIT + RESOURCES + GIT_FILE_SEPARATOR,
    };

    public boolean match(String filePath){
        LOG.debug(filePath);
        // Null and the /dev/null marker return true without any pattern check; isPathDefined
        // applies the same test the other way round.
        if(filePath != null && !filePath.equals(PATH_NOT_EXISTS)){
            for(String pattern : EXCLUDE_CONTAINS_PATTERNS){
                // Platform separators become / only for this test; the suffix test below uses the
                // raw path and is case-sensitive, so Foo.JAVA is rejected.
                if(filePath.replace(File.separator, GIT_FILE_SEPARATOR).contains(pattern)) {
                    return false;
                }
            }

            for (String pattern : INCLUDES_END_WITH_PATTERNS){
                if(filePath.endsWith(pattern)){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static boolean isPathDefined(String path){
        return path != null && !path.equals(PATH_NOT_EXISTS);
    }
}
