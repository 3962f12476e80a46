/*
 * Holds the parsed values for a plugin integration mode. The mode, the workspace path and the
 * error-code flag go to BasePomGradleArguments, and the remaining strings and the repo-section
 * flag are kept here.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates accessors for each field here. Because equals and hashCode also take in the
 * superclass state, two instances are equal only when their base fields match as well.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class PluginIntegrationArguments extends BasePomGradleArguments {

	private String configFile;
	private String excludedProjects;
	private String includedProjects;
	private String pluginVersion;
	private String repoConfig;
	private boolean useOnlyProjectRepoSection;

	public PluginIntegrationArguments(ExecMode execMode,  String workspacePath, 
			String configFile, String excludedProjects, String includedProjects, 
			String pluginVersion, String repoConfig, boolean useOnlyProjectRepoSection,
			boolean enableNonZeroErrorCode) {
		super(execMode, workspacePath, enableNonZeroErrorCode);
		this.configFile = configFile;
		this.excludedProjects = excludedProjects;
		this.includedProjects = includedProjects;
		this.pluginVersion = pluginVersion;
		this.repoConfig = repoConfig;
		this.useOnlyProjectRepoSection = useOnlyProjectRepoSection;
	}

}
