/*
 * Builds the option set for the pom mode, with the mode option from ExecMode.POM and every other
 * option built here. The constructor fills every field, and getOptions registers them in a new
 * Options on each call. workspacepath and configfile are required, so parsing without them fails.
 * recursive can be given as -r or --recursive and takes a value, while modifyParentPom is a flag
 * with no value.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class PomIntegrationOptions {

	private Option pom;
	private Option workspacePath;
	private Option configFile;
	private Option recursive;
	private Option pluginVersion;
	private Option modifyParentPom;
	private Option mavenLocalRepoPath;
	private Option enableNoneZeroErrorCode;

	/**
	 * Each init method sets only its own field, except initParentPomOptions, which sets both
	 * modifyParentPom and mavenLocalRepoPath.
	 */
	public PomIntegrationOptions() {
		initPom();
		initWorkspacePath();
		initConfigFile();
		initRecursive();
		initPluginVersion();
		initParentPomOptions();
		initEnableNoneZeroErrorCode();
	}

	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.pom)
			   .addOption(this.workspacePath)
			   .addOption(this.configFile)
			   .addOption(this.recursive)
			   .addOption(this.pluginVersion)
			   .addOption(this.modifyParentPom)
			   .addOption(this.mavenLocalRepoPath)
			   .addOption(this.enableNoneZeroErrorCode);
		return options;
	}

	private void initPom() {
		this.pom = ExecMode.POM.createOption();
	}

	public void initWorkspacePath() {
		this.workspacePath = Option.builder("workspacepath")
				.desc("Path to the workspace where the pom files exists")
				.hasArg().required().build();
	}

	public void initRecursive() {
		// The short name r and the long name recursive refer to the same option, so either
		// spelling on the command line sets it.
		this.recursive = Option.builder("r").longOpt("recursive")
				.desc("Path to the workspace where the pom files exists")
				.hasArg().build();
	}

	private void initEnableNoneZeroErrorCode() {
		this.enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
				.desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
				.build();
	}

	private void initConfigFile() {
		this.configFile = Option.builder("configfile")
				.desc("The path to json file that contains parameters for pom file")
				.hasArg().required().build();
	}

	private void initPluginVersion() {
		this.pluginVersion = Option.builder("pluginversion")
				.desc("Version of the velradex-maven-plugin to be used").hasArg().build();
	}

	/**
	 * Both parent-pom options are created together, and neither is required. mavenLocalRepoPath
	 * takes a path value, while modifyParentPom counts only by being present or absent.
	 */
	private void initParentPomOptions() {
		this.modifyParentPom = Option.builder("modifyParentPom")
				.desc("Flag to enable parent pom modification in -pom mode")
				.build();

		this.mavenLocalRepoPath = Option.builder("mavenLocalRepoPath")
				.desc("Path to the maven local repository, usually ${user.home}/.m2/repository")
				.hasArg().build();
	}

}
