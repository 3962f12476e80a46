/*
 * Builds the option set for the sbt restore mode: the mode option from ExecMode.SBT_RESTORE, a
 * required workspacepath that takes one value, and the enableNoneZeroErrorCode flag, which takes
 * no value. The constructor creates all three options, and getOptions wraps them in a new Options
 * on each call.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class SbtRestoreOptions {

	private Option restore;
	private Option workspacePath;
	private Option enableNoneZeroErrorCode;

	public SbtRestoreOptions() {
		initRestore();
		initWorkspacePath();
		initEnableNoneZeroErrorCode();
	}

	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.restore)
			   .addOption(this.workspacePath)
			   .addOption(this.enableNoneZeroErrorCode);
		return options;
	}

	private void initRestore() {
		this.restore = ExecMode.SBT_RESTORE.createOption();
	}

	/**
	 * The option is marked required, so a command line parsed against this set without
	 * workspacepath fails.
	 */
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
}
