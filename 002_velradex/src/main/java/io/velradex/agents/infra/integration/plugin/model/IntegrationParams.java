package io.velradex.agents.infra.integration.plugin.model;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * What to integrate (the plugin configuration) and where (the workspace of the build files).
 */
@Data
@AllArgsConstructor
public class IntegrationParams {
    private VelraDexPluginInfo pluginInfo;
    /**
     * The folder in which the Gradle main script or build.sbt is looked up directly.
     */
    private String workspacePath;
}
