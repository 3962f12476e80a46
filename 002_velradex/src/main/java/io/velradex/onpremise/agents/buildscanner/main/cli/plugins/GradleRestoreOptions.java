/*
 * Builds the option set for the Gradle restore mode: the mode option from ExecMode.GRADLE_RESTORE,
 * a required workspacepath that takes one value, and the enableNoneZeroErrorCode flag, which takes
 * no value. The constructor fills the three fields, and getOptions wraps them in a new Options on
 * each call.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class GradleRestoreOptions {

	private Option restore;
	private Option workspacePath;
	private Option enableNoneZeroErrorCode;

	public GradleRestoreOptions() {
		initRestore();
		initWorkspacePath();
		initEnableNoneZeroErrorCode();
	}

	/**
	 * Returns a fresh set each time, so changes made by one caller do not reach another.
	 */
	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.restore)
			   .addOption(this.workspacePath)
			   .addOption(this.enableNoneZeroErrorCode);
		return options;
	}

	private void initRestore() {
		this.restore = ExecMode.GRADLE_RESTORE.createOption();
	}

	public void initWorkspacePath() {
		this.workspacePath = Option.builder("workspacepath")
				.desc("Path to the workspace where the pom files exists")
				.hasArg().required().build();
	}

	private void initEnableNoneZeroErrorCode() {
		this.enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
				.desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
				.build();
	}
}
