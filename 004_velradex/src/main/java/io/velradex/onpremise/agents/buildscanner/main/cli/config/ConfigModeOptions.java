/*
 * Builds the option set for the configuration mode. It combines the shared options from
 * BaseConfigModeOptions, with appname required, with build, branch and session options and four
 * .NET namespace and file-pattern filters. The constructor builds every Option at once, so
 * getOptions can be called right away and returns the shared set with these eight options added.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants;

public class ConfigModeOptions extends BaseConfigModeOptions {

	private Option buildname;
	private Option branchname;
	private Option buildsessionid;
	private Option buildsessionidfile;
	private Option includedFilePatterns;
	private Option excludedFilePatterns;
	private Option includedNamespaces;
	private Option excludedNamespaces;

	/**
	 * initOptions runs after super returns, so the configOption and appOptionRequired values it
	 * reads are already set. The fields that initOtherOptions assigns are also not reset
	 * afterwards by any field initializer.
	 */
	public ConfigModeOptions() {
		super(CliConstants.MODES.CONFIG, "Flag to indicate configuration mode", true);
		initOptions();
	}

	@Override
	public Options getOptions() {
		Options options = super.getOptions();
		options.addOption(buildname);
		options.addOption(branchname);
		options.addOption(buildsessionid);
		options.addOption(buildsessionidfile);
		options.addOption(includedNamespaces);
		options.addOption(excludedNamespaces);
		options.addOption(includedFilePatterns);
		options.addOption(excludedFilePatterns);
		return options;

	}

	@Override
	protected void initOtherOptions() {
		// buildname and branchname are the only required options added here, so a config command
		// line without either one fails to parse.
		buildname = Option.builder("buildname").desc("Build id, case-sensitive. Should be unique between builds.")
				.hasArg().required().build();
		branchname = Option.builder("branchname").desc("Branch name, case-sensitive.").hasArg().required().build();
		buildsessionid = Option.builder("buildsessionid").desc("Provide build session id manually, case-sensitive.")
				.hasArg().build();
		buildsessionidfile = Option.builder("buildsessionidfile")
				.desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
				.hasArg().build();
		// Each filter can be given by its short name, such as in, or by its long name, such as
		// includedNamespaces, and takes one comma-separated value.
		includedNamespaces = Option.builder("in").longOpt("includedNamespaces")
				.desc("For .NET agents only - Comma-separated list of namespaces to scan. Supports wildcards (* = any string, ? = any character). For example:'com.example.* ,io.*.demo, com.?ello.world'")
				.hasArg().build();
		excludedNamespaces = Option.builder("en").longOpt("excludedNamespaces")
				.desc("For .NET agents only - Comma-separated list of namespaces to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: 'com.example.* ,io.*.demo, com.?ello.world'")
				.hasArg().build();
		includedFilePatterns = Option.builder("ifp").longOpt("includedFilePatterns")
				.desc("For .NET agents only - Comma-separated list of files to scan. Supports wildcards (* = any string, ? = any character). For example:'?app.dll, *.dll'")
				.hasArg().build();
		excludedFilePatterns = Option.builder("efp").longOpt("excludedFilePatterns")
				.desc("For .NET agents only - Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: '?app.dll, *.dll'")
				.hasArg().build();
	}
}
