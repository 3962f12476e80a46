/*
 * Carries the parsed values for the sbt integration mode. The mode, the workspace path and the
 * error-code flag go to BasePomGradleArguments, while configFile and pluginVersion are kept here
 * with Lombok accessors.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SbtIntegrationArguments extends BasePomGradleArguments {

	private String configFile;
	private String pluginVersion;
	
	public SbtIntegrationArguments(ExecMode execMode,  String workspacePath, String configFile,
			String pluginVersion, boolean enableNonZeroErrorCode) {
		super(execMode, workspacePath, enableNonZeroErrorCode);
		this.configFile = configFile;
		this.pluginVersion = pluginVersion;
	}

}
