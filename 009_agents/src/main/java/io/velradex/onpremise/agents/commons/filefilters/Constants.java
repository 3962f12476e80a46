package io.velradex.onpremise.agents.commons.filefilters;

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

}
