/*
 * Defines the install command's options: the base options plus a required folder and a
 * createProperties switch.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class InstallOptions
{
	private Option folder;
	private Option createProperties;
	
	public InstallOptions() 
	{
		initFolder();
		initCreateProperties();
	}
	
	public Options getOptions()
	{
		Options options = new Options();
		
		BaseOptions baseModeOptions = new BaseOptions();
		baseModeOptions.addBaseOptions(options);
		
		options.addOption(folder);
		options.addOption(createProperties);
		
		return options;
	}
	
	private void initFolder()
	{
		// Required, so parsing fails if -folder is missing.
		folder = Option.builder("folder")
				.desc("The application server folder where Velradex agent should be installed")
				.required()
				.hasArg()
				.build();
	}
	
	private void initCreateProperties()
	{
		// Has no hasArg, so it is a presence-only flag that takes no value; its name is matched
		// with the capital P as written.
		createProperties = Option.builder("createProperties")
				.desc("This flag tells the installer to create velradex.properties file. " +
						"The file will include velradex system properties that were passed in the installers run. " +
						"Example: 'java -Dsl.buildName=1 -Dsl.branchName=master -jar [velradex jar] [command] [options]'.")
							.build();
	}
	
}
