/*
 * Defines the options for sending an external JSON report: the common options plus token or token
 * file, proxy, application name and the required report path. It declares its own buildsessionid,
 * buildsessionidfile, buildname and branchname options with the same names as the common ones, and
 * it adds no base options.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ExternalReportOptions
{	
	private Option token;
	private Option tokenFile;
	private Option proxy;
	private Option appName;
	private Option buildSessionId;
	private Option buildSessionIdFile;
	private Option buildName;
	private Option branchName;
	private Option report;
	
	public ExternalReportOptions() 
	{
		initToken();
		initTokenFile();
		initProxy();
		initAppName();
		initBuildSessionId();
		initBuildSessionIdFile();
		initBuildName();
		initBranchName();
		initReport();
	}
	
	public Options getOptions()
	{
		Options options = new Options();
		
		// Common options go in first; the same-named options added below replace them, because
		// Options is keyed by option name.
		CommonOptions commonModeOptions = new CommonOptions();
		commonModeOptions.addCommonOptions(options);
		
		options.addOption(buildSessionId);
		options.addOption(buildSessionIdFile);
		options.addOption(buildName);
		options.addOption(branchName);
		options.addOption(token);
		options.addOption(tokenFile);
		options.addOption(proxy);
		options.addOption(appName);
		options.addOption(report);
		
		return options;
	}
	
	
	private void initToken()
	{
		// Takes the security token value; tokenfile below reads it from a file instead.
		token= Option.builder("token")
				.desc("Security token provided you by VelraDex. Should be used if not using customerid.")
				.hasArg()
				.build();
	}
	
	private void initTokenFile()
	{
		tokenFile= Option.builder("tokenfile")
				.desc("Gets security token provided you by VelraDex from file.")
				.hasArg()
				.build();
	}
	
	private void initProxy()
	{
		// Only declares one string value; nothing here checks the URL form given in the
		// description.
		proxy= Option.builder("proxy")
				.desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333').")
				.hasArg()
				.build();
	}
	
	private void initAppName()
	{
		appName = Option.builder("appname")
				.desc("Application name, case-sensitive.")
				.hasArg()
				.build();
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
	
	private void initReport()
	{
		// Marked required, so parsing fails with a missing-option error when -report is absent.
		report = Option.builder("report")
				.desc("A path to a json file with the report.")
				.required()
				.hasArg()
				.build();
	}		
}
