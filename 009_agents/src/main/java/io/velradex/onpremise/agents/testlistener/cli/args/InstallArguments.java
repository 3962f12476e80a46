/*
 * Holds the parsed install command values: the base arguments, the target folder and whether to
 * create a properties file, all fixed at construction because there are no setters.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class InstallArguments
{
	private BaseArguments baseArguments;
	private String folder;
	private boolean createProperties;
	
	public InstallArguments(BaseArguments baseArguments, 
							String folder, 
							boolean createProperties)
	{
		this.baseArguments = baseArguments;
		this.folder = folder;
		this.createProperties = createProperties;
	}
	
	public BaseArguments getBaseArguments()
	{
		return baseArguments;
	}

	public String getFolder() 
	{
		return folder;
	}
	
	public boolean isCreateProperties()
	{
		return this.createProperties;
	}
}
