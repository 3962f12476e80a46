/*
 * Turns a command's raw arguments into a typed arguments object, or prints that command's help
 * instead. parse() picks between the subclass's displayHelp and createArguments using the flag
 * fixed at construction. Subclasses parse with the shared DefaultParser and call
 * createBaseArguments and createCommonArguments to fill the shared fields. Each of those fields is
 * taken from a system property first. The parsed command-line option is used only when the
 * property is null or empty.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.DefaultParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.apache.commons.cli.ParseException;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;

public abstract class AbstractCommandParser<T> implements CommandParser<T> {

	/**
	 * One parser instance is kept per command object and reused by every createArguments call in
	 * the subclasses.
	 */
	protected CommandLineParser parser = new DefaultParser();
	private boolean shouldDisplayCommandHelp;
	protected String[] args;

	public AbstractCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		this.args = args;
		this.shouldDisplayCommandHelp=shouldDisplayCommandHelp;
	}

	
	@Override
	public T parse(){
		// In help mode the args are never parsed and the caller receives null, so a null result
		// must be read as "nothing to run".
		if (this.shouldDisplayCommandHelp) {
			displayHelp();
			return null;
		}

		return createArguments();
	}


	protected void displayModeHelpView(Options options, String cmdLineSyntax) {
		HelpFormatter helpFormatter = new HelpFormatter();
		// The two leading newlines push the usage block below the example printed just before it.
		// Header and footer are empty strings, and the final true lets the formatter generate the
		// usage line from the options.
		helpFormatter.printHelp("\n\n" + cmdLineSyntax, "", options, "", true);
	}

	protected void displayExample(String example) {
		System.out.print("\n");
		System.out.println("Example:");
		System.out.println(example);
		System.out.print("\n");
	}
	
	protected abstract void displayHelp();
	protected abstract T createArguments();
	
	protected BaseArguments createBaseArguments(CommandLine cmdLine) throws ParseException{
		// Every value goes through getValue, so running with -Dsl.token=abc makes the token field
		// abc whatever the token option says.
		return new BaseArguments(getValue("sl.token","token",cmdLine),
				getValue("sl.tokenFile","tokenfile",cmdLine),
				getValue("sl.proxy","proxy",cmdLine),
				getValue("sl.appName","appname",cmdLine));
	}
	
	protected CommonArguments createCommonArguments(CommandLine cmdLine,BaseArguments baseArguments) throws ParseException {
		return new CommonArguments(getValue("sl.buildSessionId","buildsessionid",cmdLine),
				getValue("sl.buildSessionIdFile","buildsessionidfile",cmdLine),
				getValue("sl.labId","labid",cmdLine),
				getValue("sl.testGroupId","testgroupid",cmdLine),
				baseArguments);
	}
	
	
	/**
	 * 
	 * Get the value of an argument either by reading it from a system property,
	 * or read it from the command line.
	 * Always prefer to take the argument from the system property first.
	 * 
	 * @param propertyName system property.
	 * @param parserKey equivalent command line key.
	 * @param cmdLine CommandLine object.
	 * @return value of the argument.
	 * @throws ParseException
	 */
	private String getValue(String propertyName, String parserKey,
			CommandLine cmdLine) throws ParseException {
		String value = System.getProperty(propertyName);

		// An empty property counts as unset, so -Dsl.appName= with nothing after it still falls
		// through to the appname option.
		if (StringUtils.isNullOrEmpty(value)) {
			// The cast assumes the option parses to a String, and a ParseException from value
			// conversion propagates to the subclass's catch block.
			value = (String) cmdLine.getParsedOptionValue(parserKey);
		}

		return value;
	}
	

}
