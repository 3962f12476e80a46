/*
 * Walks a directory tree through the file-visitor callbacks and gathers each file's path, in visit
 * order, into a list that callers read once the walk ends.
 */
package io.velradex.onpremise.agents.android.instrumentation.transform;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * Collects all file paths in a directory recursively.
 *
 */
public class AllFilesVisitor extends SimpleFileVisitor<Path> {

    private final List<Path> paths = new LinkedList<>();

    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes) {
        // Directories that reach visitFile are skipped, so only file paths are kept.
        if (!path.toFile().isDirectory()) {
            paths.add(path);
        }
        return FileVisitResult.CONTINUE;
    }

    public List<Path> collect() {
        return paths;
    }
}
