package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The build map sent to the backend: meta data (see MetaDataBuilder), the scan configuration, the
 * mapped classes and, for an integration build, its components.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuildMappingRequest {
    private Map<String, Object> meta;
    /**
     * The scan settings the map was built with (line coverage, exclusions...).
     */
    private Map<String, Object> configurationInfo;
    private List<HashedClassData> files = new ArrayList<>();
    private List<Component> dependencies = new ArrayList<>();

    /**
     * Prints only the meta keys and the number of files, so meta values and per-class data stay
     * out of logs. Dependencies are printed in full.
     */
    @Override
    public String toString() {
        return String.format("BuildMappingRequest(meta keys=%s, files=%s, dependencies=%s)",
                meta != null ? meta.keySet() : null, files != null ? files.size() : null, dependencies);
    }
}
