/*
 * Tells whether the JVM runs on Windows, from os.name read once at class load.
 */
package io.velradex.onpremise.agents.infra.env;

import lombok.experimental.UtilityClass;

@UtilityClass
public class OsDetector {

    private static final String OS_NAME = System.getProperty("os.name", "");

    public static boolean isWindows() {
        return OS_NAME.toLowerCase().startsWith("windows");
    }
}
