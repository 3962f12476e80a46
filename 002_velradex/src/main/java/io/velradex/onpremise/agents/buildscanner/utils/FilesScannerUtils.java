package io.velradex.onpremise.agents.buildscanner.utils;

import lombok.experimental.UtilityClass;

/**
 * File-name extension tests, case-insensitive. A null name matches nothing.
 */
@UtilityClass
public class FilesScannerUtils {
    public static final String JAR_EXT = ".jar";
    public static final String WAR_EXT = ".war";
    public static final String EAR_EXT = ".ear";

    /**
     * A '.jar' file (case-insensitive), as opposed to a war or ear.
     */
    public static boolean isJarArchive(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(JAR_EXT);
    }

    /**
     * A jar, war or ear file (case-insensitive).
     */
    public static boolean isJavaArchive(String fileName) {
        if (fileName == null) {
            return false;
        }
        String lowerCaseName = fileName.toLowerCase();
        return lowerCaseName.endsWith(JAR_EXT) || lowerCaseName.endsWith(WAR_EXT) || lowerCaseName.endsWith(EAR_EXT);
    }
}
