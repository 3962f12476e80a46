/*
 * Holds the Apache Commons CLI options shared by the build modes. A subclass constructor calls
 * initOptions, which builds the token, token file, build session id, session id file and proxy
 * options and then calls initOtherOptions so the mode can build its own options. getOptions then
 * gathers the shared options into a set that subclasses extend.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

@Data
@NoArgsConstructor
public abstract class BaseBuildModeOptions {

	private Option token;
	private Option tokenFile;
	private Option buildSessionId;
	private Option buildSessionIdFile;
	private Option proxy;

	/**
	 * Builds a new Options object on each call, so a subclass can add its own options to the
	 * returned set. It expects initOptions to have run first, because until then every field is
	 * still null.
	 */
	public Options getOptions() {
		final Options options = new Options();
		options.addOption(token);
		options.addOption(tokenFile);
		options.addOption(buildSessionId);
		options.addOption(buildSessionIdFile);
		options.addOption(proxy);

		return options;
	}

	public BaseBuildModeOptions(ModesOptions.ExecMode execMode) {
	}

	protected void initOptions() {
		this.token = Option.builder("token")
				.desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.")
				.hasArg()
				.build();

		this.tokenFile = Option.builder("tokenfile")
				.desc("A path to a file where the program can find the token. Case-sensitive.")
				.hasArg()
				.build();
		this.buildSessionId = Option.builder("buildsessionid")
				.desc("Provide build session id manually, case-sensitive.")
				.hasArg()
				.build();
		this.buildSessionIdFile = Option.builder("buildsessionidfile")
				.desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
				.hasArg()
				.build();

		this.proxy = Option.builder("proxy")
				.desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')")
				.hasArg()
				.build();

		// Runs after the shared options are built, so a subclass only has to call initOptions and
		// never calls this hook itself.
		initOtherOptions();
	}

	protected abstract void initOtherOptions();
}
