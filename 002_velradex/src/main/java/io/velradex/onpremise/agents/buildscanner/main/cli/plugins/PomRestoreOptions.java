/*
 * Builds the option set for the pom restore mode: the mode option from ExecMode.RESTORE, a
 * required workspacepath, an optional recursive option that takes a value, and the
 * enableNoneZeroErrorCode flag. The constructor creates all four options, and getOptions places
 * them in a new Options on each call.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PomRestoreOptions {

	private Option restore;
	private Option workspacePath;
	private Option recursive;
	private Option enableNoneZeroErrorCode;

	public PomRestoreOptions() {
		initRestore();
		initWorkspacePath();
		initRecursive();
		initEnableNoneZeroErrorCode();
	}

	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.restore)
			   .addOption(this.workspacePath)
			   .addOption(this.recursive)
			   .addOption(this.enableNoneZeroErrorCode);
		return options;
	}

	private void initRestore() {
		this.restore = ExecMode.RESTORE.createOption();
	}

	public void initWorkspacePath() {
		this.workspacePath = Option.builder("workspacepath")
				.desc("Path to the workspace where the pom files exists")
				.hasArg().required().build();
	}

	/**
	 * The option is registered under both r and recursive, so either form sets it, and it expects
	 * one argument when given.
	 */
	public void initRecursive() {
		this.recursive = Option.builder("r").longOpt("recursive")
				.desc("Path to the workspace where the pom files exists")
				.hasArg().build();
	}

	private void initEnableNoneZeroErrorCode() {
		this.enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
				.desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
				.build();
	}
}
