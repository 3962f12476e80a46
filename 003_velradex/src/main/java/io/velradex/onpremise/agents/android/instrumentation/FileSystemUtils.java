/*
 * Rewrites every forward slash in a path as the default file system's separator, so "a/b" becomes
 * "a\b" on Windows.
 */
package io.velradex.onpremise.agents.android.instrumentation;

import java.nio.file.FileSystems;

public class FileSystemUtils {

    public static String normalizePath(String path) {
        return path.replace("/", FileSystems.getDefault().getSeparator());
    }

}
