package io.velradex.onpremise.agents.commons.instrument.types;

/**
 * The language a class was compiled from, read from its source-file attribute, its kotlin.Metadata
 * annotation or its AspectJ weaver attributes. It decides which method filters apply.
 */
public enum SourceLanguage {
    JAVA,
    KOTLIN,
    SCALA,
    GROOVY,
    ASPECTJ;

    private static final String KOTLIN_EXT = ".kt";
    private static final String SCALA_EXT = ".scala";
    private static final String GROOVY_EXT = ".groovy";
    private static final String ASPECTJ_EXT = ".aj";

    /**
     * Kotlin metadata or AspectJ weaving win over the file name; a missing file name counts as Java.
     */
    public static SourceLanguage resolve(String sourceFile, boolean hasKotlinMetadata, boolean wovenByAspectJ) {
        // The checks run in this order, so a Kotlin class woven by AspectJ counts as Kotlin.
        if (hasKotlinMetadata) {
            return KOTLIN;
        }
        if (wovenByAspectJ) {
            return ASPECTJ;
        }
        if (sourceFile == null) {
            return JAVA;
        }
        // endsWith is case-sensitive: "Foo.KT" does not match, and that class counts as Java.
        if (sourceFile.endsWith(KOTLIN_EXT)) {
            return KOTLIN;
        }
        if (sourceFile.endsWith(SCALA_EXT)) {
            return SCALA;
        }
        if (sourceFile.endsWith(GROOVY_EXT)) {
            return GROOVY;
        }
        if (sourceFile.endsWith(ASPECTJ_EXT)) {
            return ASPECTJ;
        }
        return JAVA;
    }
}
