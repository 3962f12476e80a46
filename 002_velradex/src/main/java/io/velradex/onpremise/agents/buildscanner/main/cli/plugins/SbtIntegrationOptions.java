/*
 * Builds the option set for the sbt integration mode: the mode option from ExecMode.SBT_INTEGRATE
 * plus workspacepath, configfile, pluginversion and the enableNoneZeroErrorCode flag. The
 * constructor creates each Option once, and getOptions places them in a new Options on every call.
 * workspacepath and configfile are required, so a parse against this set fails without them.
 * pluginversion is optional but takes a value when given.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class SbtIntegrationOptions {
	private Option sbtScript;
	private Option workspacePath;
	private Option configFile;
	private Option pluginVersion;
	private Option enableNoneZeroErrorCode;

	public SbtIntegrationOptions() {
		initSbtScript();
		initWorkspacePath();
		initConfigFile();
		initEnableNoneZeroErrorCode();
		initPluginVersion();
	}

	/**
	 * Reads every field, so it depends on the constructor having run each init method first.
	 */
	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.sbtScript)
			   .addOption(this.workspacePath)
			   .addOption(this.configFile)
			   .addOption(this.pluginVersion)
			   .addOption(this.enableNoneZeroErrorCode);
		return options;
	}

	private void initSbtScript() {
		this.sbtScript = ExecMode.SBT_INTEGRATE.createOption();
	}

	public void initWorkspacePath() {
		this.workspacePath = Option.builder("workspacepath")
				.desc("Path to the workspace where the root projects build.sbt file exists")
				.hasArg().required().build();
	}

	private void initEnableNoneZeroErrorCode() {
		this.enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
				.desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
				.build();
	}

	private void initConfigFile() {
		this.configFile = Option.builder("configfile")
				.desc("The path to json file that contains parameters for VelraDex")
				.hasArg().required().build();
	}

	private void initPluginVersion() {
		this.pluginVersion = Option.builder("pluginversion")
				.desc("Version of the velradex-sbt-plugin to be used").hasArg().build();
	}
}
