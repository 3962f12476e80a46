/*
 * Builds the Apache Commons CLI option set for the Gradle integration mode. The constructor
 * creates each Option once and stores it in a field, and getOptions gathers those fields into a
 * new Options object on every call. The mode option itself comes from ExecMode.GRADLE_INTEGRATE,
 * and the rest are built here. workspacepath and configfile are required, so parsing a command
 * line against this set fails when either is absent. Options built without hasArg take no value,
 * so their presence alone is what counts.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class GradleIntegrationOptions {
	private Option gradleScript;
	private Option workspacePath;
	private Option configFile;
	private Option excludedProjects;
	private Option includedProjects;
	private Option pluginVersion;
	private Option repoConfig;
	private Option useOnlyProjectRepoSection;
	private Option enableNoneZeroErrorCode;

	/**
	 * getOptions reads every field, so each one must be set here before it runs. The order of the
	 * calls does not matter, because each init method sets only its own field.
	 */
	public GradleIntegrationOptions() {
		initGradleScript();
		initWorkspacePath();
		initConfigFile();
		initExcludedProjects();
		initIncludedProjects();
		initRepoConfig();
		initEnableNoneZeroErrorCode();
		initPluginVersion();
		initUseOnlyProjectRepoSection();
	}

	/**
	 * A new Options is built on each call, so a caller can change the returned set without
	 * affecting any other call. Options are registered in the order of this chain, not the order
	 * used in the constructor.
	 */
	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.gradleScript)
			   .addOption(this.workspacePath)
			   .addOption(this.configFile)
			   .addOption(this.pluginVersion)
			   .addOption(this.excludedProjects)
			   .addOption(this.includedProjects)
			   .addOption(this.repoConfig)
			   .addOption(this.enableNoneZeroErrorCode)
			   .addOption(this.useOnlyProjectRepoSection);
		return options;
	}

	private void initGradleScript() {
		this.gradleScript = ExecMode.GRADLE_INTEGRATE.createOption();
	}

	public void initWorkspacePath() {
		this.workspacePath = Option.builder("workspacepath")
				.desc("Path to the workspace where the root projects build.gradle file exists")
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

	private void initExcludedProjects() {
		// The whole comma-separated list arrives as a single argument string, and nothing here
		// splits it.
		this.excludedProjects = Option.builder("excludedProjects")
				.desc("Comma-separated list of Gradle (sub)projects to exclude from VelraDex integration. Overrides 'includedProjects'")
				.hasArg().build();
	}
	
	private void initIncludedProjects() {
		this.includedProjects = Option.builder("includedProjects")
				.desc("Comma-separated list of Gradle (sub)projects to include in VelraDex integration. When empty, all projects are included")
				.hasArg().build();
	}

	private void initRepoConfig() {
		this.repoConfig = Option.builder("repoConfig")
				.desc("The Gradle configuration of repositories used for Gradle integration. The passed code is not validated")
				.hasArg().build();
	}

	private void initPluginVersion() {
		this.pluginVersion = Option.builder("pluginversion")
				.desc("Version of the velradex-gradle-plugin to be used").hasArg().build();
	}

	private void initUseOnlyProjectRepoSection() {
		this.useOnlyProjectRepoSection = Option.builder("useOnlyProjectRepoSection")
				.desc("Flag to skip generating repositories section and use only pre-defined repos for build.gradle file")
				.build();
	}
}
