/*
 * Handles the end command. Help prints a sample invocation and then the usage table built from
 * EndTestsExecutionOptions. Parsing builds EndTestsExecutionArguments only from the shared base
 * and common fields, each of which may be overridden by an sl.* system property. Any failure
 * prints the exception message and the help text and returns null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionOptions;

public class EndTestsExecutionCommandParser extends AbstractCommandParser<EndTestsExecutionArguments>{

	public EndTestsExecutionCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {		
		// A fresh options object is built here only to supply the option table for the help
		// output.
		EndTestsExecutionOptions etemo = new EndTestsExecutionOptions();
		System.out.println("end options:");		
		
		StringBuilder sb = new StringBuilder();
		sb.append("java -jar velradex-test-listener.jar ");
		sb.append("end ");
		sb.append("-").append("appname").append(" helloWorldApp ");
		sb.append("-").append("customerid").append(" exampleCustomer ");
		sb.append("-").append("environment").append(" integrationTests ");
		sb.append("-").append("server").append(" https://prod-gw.agent-vendor.example/api");

		displayExample(sb.toString());

		String cmdLineSyntax = "java -jar <velradex test listener> <end>";
		displayModeHelpView(etemo.getOptions(), cmdLineSyntax);
	}
	
	@Override
	protected EndTestsExecutionArguments createArguments() {
		EndTestsExecutionOptions etemo = new EndTestsExecutionOptions();
		try {
			// An unknown option or a missing required option makes parse throw, and control goes
			// to the catch below.
			CommandLine cmdLine = parser.parse(etemo.getOptions(), this.args);
			
			BaseArguments baseArguments = createBaseArguments(cmdLine);
			CommonArguments commonArguments = createCommonArguments(cmdLine,baseArguments);
			
			return new EndTestsExecutionArguments(commonArguments);
			
		} catch (Exception e) {
			// Every exception type is caught, including failures while resolving values, so the
			// caller only ever sees a null result and never an exception.
			System.err.println(e.getMessage());
			displayHelp();
		}
		return null;
	}

}
