/*
 * Builds the Commons CLI option set for the restore mode, a smaller variant of the pom integration
 * set. It holds the RESTORE mode switch, a required workspacepath, a value-taking -r/--recursive
 * and the enableNoneZeroErrorCode flag. The constructor creates each Option once, and getOptions
 * wraps them in a new Options container on every call.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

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
	        options.addOption(restore);
	        options.addOption(workspacePath);
	        options.addOption(recursive);
	        options.addOption(enableNoneZeroErrorCode);
	        return options;
	    }

	    private void initRestore() {
	        restore = ExecMode.RESTORE.createOption();
	    }

		/**
		 * Required, so parsing a restore command line without -workspacepath fails.
		 */
		public void initWorkspacePath() {
			workspacePath = Option.builder("workspacepath")
					.desc("Path to the workspace where the pom files exists").hasArg()
					.required()
					.build();
		}

		public void initRecursive() {
			recursive = Option.builder("r")
					.longOpt("recursive")
					.desc("Path to the workspace where the pom files exists")
					.hasArg()
					.build();
		}

	    private void initEnableNoneZeroErrorCode() {
	        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode").desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0").build();
	    }

	}
