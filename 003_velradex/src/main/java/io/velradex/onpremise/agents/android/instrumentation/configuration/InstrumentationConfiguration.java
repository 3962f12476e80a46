/*
 * Holds the included and excluded package settings and the Android manifest location, and turns
 * the package settings into an IncludeExcludeFilter on request.
 */
package io.velradex.onpremise.agents.android.instrumentation.configuration;

import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;

import java.nio.file.Path;

public class InstrumentationConfiguration {
    String packagesIncluded;
    String packagesExcluded;
    Path androidManifestLocation;

    /**
     * Builds a new filter on every call from the current field values.
     */
    public IncludeExcludeFilter getIncludeExcludeFilter() {
        return new IncludeExcludeFilter(packagesIncluded, packagesExcluded);
    }

    public InstrumentationConfiguration(String packagesIncluded, String packagesExcluded, Path androidManifestLocation) {
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.androidManifestLocation = androidManifestLocation;
    }

    public Path getAndroidManifestLocation() {
        return androidManifestLocation;
    }
}
