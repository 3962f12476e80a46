package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class PomRestoreArguments extends BasePomGradleArguments {

	/**
	 * Whether pom files are searched in sub folders of the workspace too ('-recursive', default true).
	 */
	private boolean recursive;

	/**
	 * recursive comes first here, ahead of the arguments handed to the base class.
	 */
	public PomRestoreArguments(boolean recursive, ExecMode execMode, String workspacePath, boolean enableNoneZeroErrorCode) {
		super(execMode, workspacePath, enableNoneZeroErrorCode);
		this.recursive = recursive;
	}
}
