package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonInclude;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One class of the build map: its names, source paths, hash, methods and (with line coverage) lines.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class HashedClassData {

    /**
     * Internal class name, e.g. "a/b/Foo".
     */
    private String logicalPath;

    /**
     * Source path relative to the source root, e.g. "a/b/Foo.java".
     */
    private String physicalPath;

    /**
     * The source path in the git repository (relative to its root), when it was resolved.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String gitPath;

    private String hash;
    private String sourceLanguage;
    private List<HashedMethodData> methods = new ArrayList<>();
    private List<HashedLineData> lines = new ArrayList<>();

    /**
     * Copies the names, relative path and hash from the signature. gitPath, methods and lines are
     * left for the caller to fill. sourceLanguage is stored as the language's name(), or null when
     * the signature has none.
     */
    public HashedClassData(ClassSignature signature) {
        this.logicalPath = signature.getClassName();
        this.physicalPath = signature.getRelativePath();
        this.hash = signature.getHash();
        this.sourceLanguage = signature.getSourceLanguage() != null ? signature.getSourceLanguage().name() : null;
    }

    /**
     * Methods and lines are printed as sizes only, so neither list may have been set to null by
     * this point.
     */
    @Override
    public String toString() {
        return String.format("(logicalPath=%s, physicalPath=%s, gitPath=%s, hash=%s, methods=%s, lines=%s)",
                logicalPath, physicalPath, gitPath, hash, methods.size(), lines.size());
    }
}
