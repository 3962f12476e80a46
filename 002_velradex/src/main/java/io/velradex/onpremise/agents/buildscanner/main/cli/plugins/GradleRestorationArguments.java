/*
 * Arguments of the Gradle restoration mode; it adds nothing to the mode, workspace path and
 * non-zero-error-code values kept by its base.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

public class GradleRestorationArguments extends BasePomGradleArguments {

	public GradleRestorationArguments(ExecMode execMode, String workspacePath, boolean enableNoneZeroErrorCode) {
		super(execMode, workspacePath, enableNoneZeroErrorCode);
	}
}
