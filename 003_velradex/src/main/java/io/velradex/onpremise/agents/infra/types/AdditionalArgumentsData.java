/*
 * Holds a build session's package, namespace and file-pattern include and exclude filters, each as
 * one string; BuildSessionData carries it as additionalParams.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The scope settings a build session is created with.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdditionalArgumentsData {
    private String packagesIncluded;
    private String packagesExcluded;
    private String includedNamespaces;
    private String excludedNamespaces;
    private String includedFilePatterns;
    private String excludedFilePatterns;

    /**
     * Sets only the package filters; the other four stay null.
     */
    public AdditionalArgumentsData(String packagesIncluded, String packagesExcluded) {
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
    }
}
