/*
 * Holds one transformation job: an input location, whether it is a classes directory or a JAR, and
 * the output directory for its results. All three are fixed at construction and exposed through
 * getters.
 */
package io.velradex.onpremise.agents.android.instrumentation.transform;

import java.io.File;

/**
 *
 * A directory or a JAR file to transform, together with its output directory.
 *
 */
public class TransformationInput {

    private File input;
    private TransformationInput.Format format;

    private File outputDirectory;

    public enum Format {
        DIR, JAR;
    }

    public TransformationInput (File input, TransformationInput.Format format, File outputDirectory) {
        this.input = input;
        this.format = format;
        this.outputDirectory = outputDirectory;
    }

    public File getInput() {
        return input;
    }

    public Format getFormat() {
        return format;
    }

    public File getOutputDirectory() {return outputDirectory;}
}
