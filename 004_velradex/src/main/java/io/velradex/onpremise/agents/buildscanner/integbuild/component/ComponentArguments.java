package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The components of an integration build as given on the command line: a list of values
 * (buildSessionId or AppName@Branch@Build) and/or the name of a json file of components.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComponentArguments {

    /**
     * Starts empty, but the all-args constructor or setter can set null, hence the null check in
     * hasValuesInput.
     */
    private List<String> values = new ArrayList<>();
    private String fileName;

    /**
     * File-only input; values keeps its empty default.
     */
    public ComponentArguments(String fileName) {
        this.fileName = fileName;
    }

    public boolean hasValuesInput() {
        return values != null && !values.isEmpty();
    }

    public boolean hasFileInput() {
        // An empty file name counts as no file input.
        return !StringUtils.isNullOrEmpty(fileName);
    }
}
