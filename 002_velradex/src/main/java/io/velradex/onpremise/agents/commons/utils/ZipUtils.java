/*
 * Builds a zip archive from a directory tree in two passes: it first collects the regular files
 * under the directory, then streams each one into its own entry.
 */
package io.velradex.onpremise.agents.commons.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips every file under sourceDir into zipFile (replaced if it exists), with entry names relative
     * to sourceDir and '/' as separator.
     */
    public static void pack(Path sourceDir, Path zipFile) throws IOException {
        Files.deleteIfExists(zipFile);
        List<Path> files;
        // Files.walk keeps directory handles open while it is read, so the stream is closed before
        // any writing starts.
        try (Stream<Path> walk = Files.walk(sourceDir)) {
            // Only regular files are kept, so empty directories get no entry in the archive.
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                // Where the platform separator is a backslash, relativize yields names like
                // "sub\a.txt", which become "sub/a.txt" here.
                zip.putNextEntry(new ZipEntry(sourceDir.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }
}
