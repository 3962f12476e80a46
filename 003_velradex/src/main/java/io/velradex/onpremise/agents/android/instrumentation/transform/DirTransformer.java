/*
 * Copies or rewrites every file under a classes directory into an output directory. It first
 * collects all file paths with AllFilesVisitor. For each relative path it then asks
 * TransformationFilter whether to drop the file, copy it unchanged, or pass its bytes through
 * BytecodeTransformer and write the result.
 */
package io.velradex.onpremise.agents.android.instrumentation.transform;

import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.apache.commons.io.IOUtils;
import io.velradex.onpremise.agents.android.instrumentation.bytecode.BytecodeTransformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 *
 * Processes the compiled classes directory.
 *
 */
public class DirTransformer {

    private BytecodeTransformer bytecodeTransformer;
    private TransformationFilter transformationFilter;

    public void transform(File inputDirectory, File outputDirectory) throws IOException {

        AllFilesVisitor allFilesVisitor = new AllFilesVisitor();
        Files.walkFileTree(inputDirectory.toPath(), allFilesVisitor);

        for (Path path : allFilesVisitor.collect()) {
            // Strips the input directory prefix and its separator, so "/in/a/B.class" under "/in"
            // becomes "a/B.class". That relative path keys the filter and is resolved against the
            // output directory.
            String relativePath = path.toString().substring(inputDirectory.toString().length() + 1);

            // Output exclusion is checked before transformation exclusion, so an excluded file is
            // neither copied nor transformed.
            if (transformationFilter.excludeFromOutput(relativePath)) {
                continue;
            }

            File destination = new File(outputDirectory, relativePath);

            if (transformationFilter.excludeFromTransformation(relativePath)) {
                FileUtils.copyFile(path.toFile(), destination);
            } else {
                byte[] content = IOUtils.toByteArray(path.toUri());
                byte[] transformed = bytecodeTransformer.transform(path, content);
                FileUtils.copyToFile(new ByteArrayInputStream(transformed), destination);
            }
        }
    }

    public DirTransformer(BytecodeTransformer bytecodeTransformer, TransformationFilter transformationFilter) {
        this.bytecodeTransformer = bytecodeTransformer;
        this.transformationFilter = transformationFilter;
    }
}
