package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Lists the build files to scan under a workspace, by the files filter.
 */
@UtilityClass
public class FilesCollector {
    private static final String CLASS_EXT = ".class";

    /**
     * The absolute paths (sorted per folder) of the files whose path passes the filter. Class files
     * are looked for in the whole tree, since their folders are their packages; other files (archives)
     * only directly in the workspace unless recursive. A workspace that is a file gives that file when
     * it passes.
     */
    public static List<String> collectWithFilter(String workspacePath, boolean recursive, IncludeExcludeFilter filesFilter) {
        List<String> collected = new ArrayList<>();
        // A null workspace yields an empty list rather than an error.
        if (workspacePath == null) {
            return collected;
        }
        // Made absolute here so every collected path is absolute, even for a relative workspace.
        File root = new File(workspacePath).getAbsoluteFile();
        if (root.isFile()) {
            addIfMatches(root, filesFilter, collected);
        } else if (root.isDirectory()) {
            collectFromFolder(root, true, recursive, filesFilter, collected);
        }
        return collected;
    }

    private static void collectFromFolder(File folder, boolean topLevel, boolean recursive, IncludeExcludeFilter filesFilter,
                                          List<String> collected) {
        File[] children = folder.listFiles();
        // listFiles gives null when the folder cannot be read. Such a folder is skipped without
        // notice.
        if (children == null) {
            return;
        }
        // Sorting makes the order stable, since the file system's listing order is unspecified.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                // Sub folders are always walked, even when not recursive, so class files in
                // package folders are found. Only the file test below depends on recursive.
                collectFromFolder(child, false, recursive, filesFilter, collected);
            } else if (topLevel || recursive || child.getName().toLowerCase().endsWith(CLASS_EXT)) {
                addIfMatches(child, filesFilter, collected);
            }
        }
    }

    private static void addIfMatches(File file, IncludeExcludeFilter filesFilter, List<String> collected) {
        String path = file.getAbsolutePath();
        // A null filter accepts every file.
        if (filesFilter == null || filesFilter.filter(path)) {
            collected.add(path);
        }
    }
}
