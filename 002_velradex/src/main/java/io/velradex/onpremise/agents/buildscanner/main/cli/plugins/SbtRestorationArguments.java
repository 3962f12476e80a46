/*
 * Carries the sbt restore values and adds nothing of its own; it only passes the mode, the
 * workspace path and the error-code flag up to BasePomGradleArguments.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

public class SbtRestorationArguments extends BasePomGradleArguments {

	public SbtRestorationArguments(ExecMode execMode, String workspacePath, boolean enableNoneZeroErrorCode) {
		super(execMode, workspacePath, enableNoneZeroErrorCode);
	}

}
