/*
 * Holds the parsed command-line values for the pom integration mode. The base class keeps the exec
 * mode, workspace path and error-code flag, and this class adds recursion, config file, plugin
 * version, parent-pom and local-repository settings and an integration token. Lombok supplies the
 * accessors, and its equals and hashCode also compare the base-class fields.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Arguments for the POM integration mode, which integrates with Maven pom.xml files.
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class PomIntegrationArguments extends BasePomGradleArguments {

	private boolean recursive;
	private String configFile;
	private String pluginVersion;

	private boolean modifyParentPom;
	private String mavenLocalRepoPath;

    /**
     * Equality and hashing still include this value; only toString hides it.
     */
    private String integrationToken;

    /**
     * Passes the three shared values to the base class and stores the rest. The Lombok all-args
     * constructor covers only the six fields declared here, but this constructor fills the base
     * fields too.
     */
    public PomIntegrationArguments(boolean recursive, ExecMode execMode, String workspacepath, boolean enableNoneZeroErrorCode, 
            String configFile, String pluginVersion, boolean modifyParentPom, String mavenLocalRepoPath, String integrationToken) {
        super(execMode, workspacepath, enableNoneZeroErrorCode);
        this.recursive = recursive;
        this.configFile = configFile;
        this.pluginVersion = pluginVersion;
        this.modifyParentPom = modifyParentPom;
        this.mavenLocalRepoPath = mavenLocalRepoPath;
        this.integrationToken = integrationToken;
    }

	/**
	 * Replaces the Lombok-generated toString. Base fields are read through getters, and
	 * enableNoneZeroErrorCode is left out of the text.
	 */
	@Override
	public String toString() {
		// the integration token is masked so it never ends up in logs
		return String.format("PomIntegrationArguments {execMode=%s, workspacePath=%s, recursive=%s, configFile=%s, pluginVersion=%s, modifyParentPom=%s, mavenLocalRepoPath=%s, integrationToken=%s}",
		        getExecMode(), getWorkspacePath(), recursive, configFile, pluginVersion, modifyParentPom, mavenLocalRepoPath,
		        integrationToken == null ? null : "****");
	}

}
