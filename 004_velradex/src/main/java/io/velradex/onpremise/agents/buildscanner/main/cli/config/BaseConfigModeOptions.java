/*
 * Defines the command-line options shared across configuration modes as Apache Commons CLI Option
 * objects and gathers them into one Options set. A subclass constructor passes the mode flag's
 * name, its description and whether appname is required. It then calls initOptions, which builds
 * the shared options, then appname, then the subclass's own options through initOtherOptions.
 * getOptions reads the fields that initOptions assigns, so it must run only after initOptions;
 * until then every Option field is still null.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

import lombok.Data;

@Data
public abstract class BaseConfigModeOptions {

	private Option config;
	private Option token;
	private Option tokenfile;
	private Option appname;
	private Option proxy;
	private Option enableNoneZeroErrorCode;
	private Option packagesIncluded;
	private Option packagesExcluded;

	private String configOption;
	private String configOptionDesc;
	private boolean appOptionRequired;

	/**
	 * Only stores the settings and builds no Option, so a subclass must call initOptions after
	 * this constructor returns.
	 */
	public BaseConfigModeOptions(String configOption, String configOptionDesc, boolean appOptionRequired) {
		this.configOption = configOption;
		this.configOptionDesc = configOptionDesc;
		this.appOptionRequired = appOptionRequired;
	}

	public Options getOptions() {
		Options options = new Options();
		options.addOption(getConfig());
		options.addOption(token);
		options.addOption(tokenfile);
		options.addOption(appname);
		options.addOption(proxy);
		options.addOption(packagesIncluded);
		options.addOption(packagesExcluded);
		options.addOption(enableNoneZeroErrorCode);
		return options;
	}

	protected void initOptions() {
		// The mode flag is named by configOption, is required and takes no argument, so Commons
		// CLI rejects a command line that lacks it.
		config = Option.builder(configOption).desc(configOptionDesc).required().build();
		token = Option.builder("token")
			.desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.").hasArg().build();
		tokenfile = Option.builder("tokenfile")
			.desc("A path to a file where the program can find the token. Case-sensitive.").hasArg().build();
		proxy = Option.builder("proxy")
			.desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')").hasArg()
			.build();
		// Built without hasArg, so this is a bare switch that is turned on just by being present.
		enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode").desc(
			"Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
			.build();
		packagesIncluded = Option.builder("pi").longOpt("packagesincluded")
			.desc("Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). For example:'com.example.* ,io.*.demo, com.?ello.world'")
			.hasArg().build();
		packagesExcluded = Option.builder("pe").longOpt("packagesexcluded")
			.desc("Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: 'com.example.* ,io.*.demo, com.?ello.world'")
			.hasArg().build();
		initAppOption();
		initOtherOptions();
	}

	/**
	 * appname takes an argument either way; appOptionRequired only decides whether Commons CLI
	 * insists on it being given.
	 */
	protected void initAppOption() {
		if (appOptionRequired) {
			appname = Option.builder("appname").desc("Application name, case-sensitive").required().hasArg().build();
		} else {
			appname = Option.builder("appname").desc("Application name, case-sensitive").hasArg().build();
		}
	}

	protected abstract void initOtherOptions();

}
