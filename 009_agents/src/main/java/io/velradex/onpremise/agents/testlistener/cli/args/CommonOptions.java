/*
 * Defines the Apache Commons CLI options shared by several commands: build session id or a file
 * holding it, lab id, the deprecated environment, build name and branch name. The constructor
 * builds each Option once. getOptions returns them in a new Options set, while addCommonOptions
 * merges the same instances into a caller's set. Each option takes one value, and none is
 * required.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class CommonOptions
{
	private Option buildSessionId;
	private Option buildSessionIdFile;
	
	/**
	 * Both methods still add it, so -environment keeps parsing alongside -labid.
	 */
	@Deprecated
	private Option environment;
	
	private Option labId;
	private Option buildName;
	private Option branchName;  
	
	public CommonOptions()
	{
		initBuildSessionId();
		initBuildSessionIdFile();
		initEnvironment();
		initLabId();
		initBuildName();
		initBranchName();
	}
	
	public Options getOptions()
	{
		Options options = new Options();
		options.addOption(buildSessionId);
		options.addOption(buildSessionIdFile);
		options.addOption(environment);
		options.addOption(labId);
		options.addOption(buildName);
		options.addOption(branchName);
		return options;
	}
	
	private void initBuildSessionId()
	{
		buildSessionId = Option.builder("buildsessionid")
				.desc("Build Session Id, case-sensitive.")
				.hasArg()
				.build();
	}
	
	private void initBuildSessionIdFile()
	{
		buildSessionIdFile = Option.builder("buildsessionidfile")
				.desc("Path to a file with Build Session Id.")
				.hasArg()
				.build();
	}

	
	@Deprecated
	private void initEnvironment()
	{
		environment = Option.builder("environment")
				.desc("Environment name, case-sensitive. DEPRECATED, use labid instead.")
				.hasArg()
				.build();
	}
	
	private void initLabId()
	{
		labId = Option.builder("labid")
				.desc("Lab Id, case-sensitive.")
				.hasArg()
				.build();
	}


	
	private void initBuildName()
	{
		buildName = Option.builder("buildname")
				.desc("Build id, case-sensitive. Should be unique between builds.")
				.hasArg()
				.build();
	}	
	
	private void initBranchName()
	{
		branchName = Option.builder("branchname")
				.desc("Branch name, case-sensitive.")
				.hasArg()
				.build();
	}	

	/**
	 * Commons CLI keys options by name, so a later addOption with the same name replaces one added
	 * here.
	 */
	public void addCommonOptions(Options options)
	{
		options.addOption(buildSessionId);
		options.addOption(buildSessionIdFile);
		options.addOption(environment);
		options.addOption(labId);
		options.addOption(buildName);
		options.addOption(branchName);
	}
	
	
	
	
}
