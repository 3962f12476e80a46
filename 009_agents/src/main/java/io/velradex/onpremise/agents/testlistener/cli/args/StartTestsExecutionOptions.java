/*
 * Builds the start-test-execution option set from base and common options plus an optional
 * testStage value.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class StartTestsExecutionOptions
{	
	private Option testStage;
	
	public StartTestsExecutionOptions() 
	{
		initTestPhase();
	}
	
	public Options getOptions()
	{
		Options options = new Options();
		
		BaseOptions baseModeOptions = new BaseOptions();
		baseModeOptions.addBaseOptions(options);
		
		CommonOptions commonModeOptions = new CommonOptions();
		commonModeOptions.addCommonOptions(options);
		options.addOption(testStage);
		
		return options;
	}
	
	private void initTestPhase()
	{
		// Takes one value. The 'Unit Tests' default in the description is not applied here, so an
		// absent option simply has no value.
		testStage = Option.builder("testStage")
				.desc("The tests stage (e.g 'integration tests', 'regression'). The default will be 'Unit Tests'")
				.hasArg()
				.build();
	}	
	

}
