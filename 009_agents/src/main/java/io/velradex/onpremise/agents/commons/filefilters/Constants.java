package io.velradex.onpremise.agents.commons.filefilters;

import java.util.regex.Pattern;

public class Constants
{
    /**
     * Comma-separated wildcard class-name patterns excluded by default; each entry is wrapped in
     * '*' so it matches anywhere in the name.
     */
    public static final String DEFAULT_EXCLUDES = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";

    public static final String DEFAULT_INCLUDES = "*";

    public static final String DEFAULT_FILES_BACKUP_EXTENSION = "slbak";

    public static final String DEFAULT_FILES_INCLUDED = "*.jar,*.war,*.ear,*.class";

    public static final String VELRADEX_CLASS_PREFIX = "io.velradex";

    /**
     * Class file entries ('/'-separated paths) that are never scanned: module and package
     * descriptors, and the version-specific copies of a multi-release jar.
     */
    public static final Pattern[] ALWAYS_EXCLUDED_FROM_SCAN = {
            Pattern.compile("(.*/)?module-info\\.class"),
            Pattern.compile("(.*/)?package-info\\.class"),
            Pattern.compile("META-INF/versions/.*")
    };

}
