/*
 * Handles the start command. Parsing resolves the shared fields through the base class, where
 * system properties take precedence. It adds the test stage and test group id, which are read only
 * from the command line. Help prints an example invocation and then the usage table from
 * StartTestsExecutionOptions. Any exception during parsing prints its message and the help text,
 * and the method returns null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionOptions;

public class StartTestsExecutionCommandParser extends AbstractCommandParser<StartTestsExecutionArguments>{

	public StartTestsExecutionCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {		
		// The options object is needed here only to render the usage table at the end of help.
		StartTestsExecutionOptions stemo = new StartTestsExecutionOptions();
		System.out.println("start options:");		
		
		StringBuilder sb = new StringBuilder();
		sb.append("java -jar velradex-test-listener.jar ");
		sb.append("start ");
		sb.append("-").append("appname").append(" helloWorldApp ");
		sb.append("-").append("customerid").append(" exampleCustomer ");
		sb.append("-").append("labid").append(" qa-lab1 ");
		sb.append("integrationTests ");
		sb.append("-").append("server").append(" https://prod-gw.agent-vendor.example/api ");
		sb.append("-").append("testStage").append(" FunctionalTests");

		displayExample(sb.toString());

		String cmdLineSyntax = "java -jar <velradex test listener> <start>";
		displayModeHelpView(stemo.getOptions(), cmdLineSyntax);
	}
	
	@Override
	protected StartTestsExecutionArguments createArguments() {
		StartTestsExecutionOptions stemo = new StartTestsExecutionOptions();
		try {
			// Parsing against StartTestsExecutionOptions means only the options declared there are
			// accepted for start.
			CommandLine cmdLine = parser.parse(stemo.getOptions(), this.args);

			// The base fields are resolved first because createCommonArguments needs them to build
			// the common fields.
			BaseArguments baseArguments = createBaseArguments(cmdLine);
			CommonArguments commonArguments = createCommonArguments(cmdLine,baseArguments);

			// The two extra fields use getParsedOptionValue directly, so they have no
			// system-property override, unlike the fields resolved above.
			return new StartTestsExecutionArguments(commonArguments,
					(String) cmdLine.getParsedOptionValue("testStage"),
					(String) cmdLine.getParsedOptionValue("testGroupId"));
		} catch (Exception e) {
			// As in the other parsers, the error message is followed by full help and the method
			// returns null.
			System.err.println(e.getMessage());
			displayHelp();
		}
		return null;
	}

}
