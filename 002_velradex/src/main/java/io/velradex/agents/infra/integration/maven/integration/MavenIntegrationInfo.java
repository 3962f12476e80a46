package io.velradex.agents.infra.integration.maven.integration;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.maven.entities.CollectedPomFiles;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The pom files to integrate into, the plugin configuration and the plugin version to add.
 */
@Data
@AllArgsConstructor
public class MavenIntegrationInfo {
    private CollectedPomFiles collectedPomFiles;
    private VelraDexPluginInfo pluginInfo;
    /**
     * Kept apart from pluginInfo; this is the plugin version that is added to the pom files.
     */
    private String pluginVersion;
}
