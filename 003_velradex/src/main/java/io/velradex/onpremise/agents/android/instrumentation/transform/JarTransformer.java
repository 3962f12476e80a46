/*
 * Unpacks a JAR into an output directory, reading it entry by entry from a zip stream.
 * TransformationFilter decides whether each file entry is dropped, copied unchanged, or run
 * through BytecodeTransformer, and the result is written under the output directory at its entry
 * name. Entry names are checked before use so that none resolves outside the output directory.
 */
package io.velradex.onpremise.agents.android.instrumentation.transform;

import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.apache.commons.io.IOUtils;
import io.velradex.onpremise.agents.android.instrumentation.bytecode.BytecodeTransformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * Processes a JAR file.
 *
 */
public class JarTransformer {

    private BytecodeTransformer bytecodeTransformer;
    private TransformationFilter transformationFilter;

    public void transform(File inputJar, File outputDirectory) throws IOException {

        ZipInputStream zis = new ZipInputStream(new FileInputStream(inputJar));
        ZipEntry entry;

        // The try-with-resources closes the zip stream, and with it the underlying file stream, on
        // normal exit and on any exception.
        try (ZipInputStream close = zis) {
            // Processing stops at the first entry whose name could escape the output directory
            while ((entry = zis.getNextEntry()) != null && isValidZipEntryName(entry.getName())
                    && isInsideDirectory(outputDirectory, entry.getName())) {
                String entryName = entry.getName();

                // Directory entries write nothing, because parent folders are created when a file
                // is copied into them.
                if (entry.isDirectory() || transformationFilter.excludeFromOutput(entryName)) {
                    zis.closeEntry();
                    continue;
                }

                byte[] content = IOUtils.toByteArray(zis);
                File destination = new File(outputDirectory, entryName);

                if (transformationFilter.excludeFromTransformation(entryName)) {
                    FileUtils.copyToFile(new ByteArrayInputStream(content), destination);
                } else {
                    // The entry name becomes the path given to the transformer, since a JAR entry
                    // has no file on disk.
                    Path path = Paths.get(entryName);
                    byte[] transformed = bytecodeTransformer.transform(path, content);
                    FileUtils.copyToFile(new ByteArrayInputStream(transformed), destination);
                }

                zis.closeEntry();
            }
        }
    }

    private boolean isValidZipEntryName(String name) {
        return !name.contains("../");
    }

    private boolean isInsideDirectory(File directory, String name) throws IOException {
        // Canonical paths resolve ".." and "." segments, so the check compares real locations. For
        // "/out" and "lib/A.class" the target is "/out/lib/A.class", which starts with "/out/".
        String base = new File(directory, "").getCanonicalPath();
        String target = new File(directory, name).getCanonicalPath();
        // Appending the separator keeps a sibling such as "/out2/x" from passing as inside "/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public JarTransformer(BytecodeTransformer bytecodeTransformer, TransformationFilter transformationFilter) {
        this.bytecodeTransformer = bytecodeTransformer;
        this.transformationFilter = transformationFilter;
    }
}
