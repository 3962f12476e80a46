/*
 * Builds the command line for token encoding: the mode's own option, created from the given
 * ExecMode, plus the token, token file and output file options. All four are created once in the
 * constructor, and getOptions puts them into a fresh Options object on each call.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class EncodeTokenOptions {

	private final Option encodeToken;
	private final Option token;
	private final Option tokenFile;
	private final Option outputFile;

	public EncodeTokenOptions(ModesOptions.ExecMode execMode) {
		this.encodeToken = execMode.createOption();

		this.token = Option.builder("token")
				.desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.")
				.hasArg()
				.build();

		this.tokenFile = Option.builder("tokenfile")
				.desc("A path to a file where the program can find the token. Case-sensitive.")
				.hasArg()
				.build();
		// Marked required, so parsing against this set fails when outputfile is absent. The token
		// and tokenfile options are not marked required here.
		this.outputFile =  Option.builder("outputfile")
                .desc("Path to file where encoded token will but saved.")
                .hasArg()
				.required()
                .build();
	}

	public Options getOptions() {
		final Options options = new Options();
		options.addOption(encodeToken);
		options.addOption(token);
		options.addOption(tokenFile);
		options.addOption(outputFile);

		return options;
	}
}
