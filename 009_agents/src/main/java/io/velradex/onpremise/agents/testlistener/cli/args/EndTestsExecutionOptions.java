/*
 * Builds the option set for ending a test execution by merging base and common options, creating
 * fresh option objects on each call.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Options;

public class EndTestsExecutionOptions
{	
	public EndTestsExecutionOptions () {}
	
	public Options getOptions()
	{
		Options options = new Options();
		
		BaseOptions baseModeOptions = new BaseOptions();
		baseModeOptions.addBaseOptions(options);
		
		CommonOptions commonModeOptions = new CommonOptions();
		commonModeOptions.addCommonOptions(options);
		
		return options;
	}
}
