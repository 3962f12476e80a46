package io.velradex.onpremise.agents.infra.env;

import lombok.experimental.UtilityClass;

/**
 * A set of useful directories which can be used by agents.
 *
 *     1. DEFAULT_WORKSPACE_PATH is the current directory (".").
 *
 *     2. WORKING_DIR contains the process's working directory.
 */
@UtilityClass
public final class DefaultDirs {

    /**
     * Read once at class initialization, so later changes to the user.dir property are not seen;
     * may be null if the property is absent.
     */
    public static final String WORKING_DIR = System.getProperty("user.dir");

    public static final String DEFAULT_WORKSPACE_PATH = ".";
}
