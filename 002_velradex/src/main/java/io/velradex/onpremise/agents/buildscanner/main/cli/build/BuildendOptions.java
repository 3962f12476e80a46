/*
 * Defines the build-end command line: the shared build options plus this mode's own option and the
 * 'ok' and 'failed' flags, neither of which takes an argument.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

@Data
@EqualsAndHashCode(callSuper = true)
public class BuildendOptions extends BaseBuildModeOptions {

	private Option buildend;
	private Option buildok;
	private Option buildfailed;

	/**
	 * Fills every field, including this class's three through initOtherOptions, before getOptions
	 * can be used.
	 */
	public BuildendOptions() {
		initOptions();
	}

	@Override
	public Options getOptions() {

		// Starts from the shared set and adds the three mode-specific options to it.
		final Options options = super.getOptions();
		options.addOption(buildend);
		options.addOption(buildok);
		options.addOption(buildfailed);

		return options;
	}

	@Override
	protected void initOtherOptions() {
		this.buildend = ModesOptions.ExecMode.BUILDEND.createOption();

		this.buildok = Option.builder("ok")
				.desc("Indicates build success").build();

		this.buildfailed = Option.builder("failed")
				.desc("Indicates build failure").build();
	}

}
