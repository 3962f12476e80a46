package io.velradex.agents.infra.integration.gradle.model;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * What to integrate into the Gradle build (the plugin configuration) and where (the workspace of the
 * root build script).
 */
@Data
@AllArgsConstructor
public class IntegrationParams {
	private VelraDexPluginInfo pluginInfo;
	/**
	 * The folder searched for the root build script, not the script's own path.
	 */
	private String workspacePath;
}
