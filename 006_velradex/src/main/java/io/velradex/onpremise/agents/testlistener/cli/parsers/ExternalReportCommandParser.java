/*
 * Handles the externalReport command, which carries a report file path on top of the shared
 * fields. Unlike the other command parsers shown, it reads every value straight from the parsed
 * command line and never consults system properties. It fills CommonArguments through the
 * constructor that takes only the two build-session fields. Help output and failure handling
 * follow the same pattern as the other parsers: the exception message, then help, then null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportOptions;

@Deprecated
public class ExternalReportCommandParser extends AbstractCommandParser<ExternalReportArguments>{

	public ExternalReportCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {		
		ExternalReportOptions ero = new ExternalReportOptions();
		System.out.println("externalReport options:");		
		
		StringBuilder sb = new StringBuilder();
		sb.append("java -jar velradex-test-listener.jar ");
		sb.append("externalReport ");
		sb.append("-").append("token").append(" someToken ");
		sb.append("-").append("buildSessionId").append(" someBuildSessionId ");
		sb.append("-").append("report").append(" C:/path/to/report.json");

		displayExample(sb.toString());

		String cmdLineSyntax = "java -jar <velradex test listener> <externalReport>";
		displayModeHelpView(ero.getOptions(), cmdLineSyntax);
	}
	
	@Override
	protected ExternalReportArguments createArguments() {
		ExternalReportOptions ero = new ExternalReportOptions();
		try {
			//cmdLine is where we shove all externalReport command values
			CommandLine cmdLine = parser.parse(ero.getOptions(), this.args);
			// There is no getValue fallback here, so setting -Dsl.token or -Dsl.appName has no
			// effect on this command.
			BaseArguments baseArguments = new BaseArguments(
					(String) cmdLine.getParsedOptionValue("token"),
					(String) cmdLine.getParsedOptionValue("tokenfile"), 
					(String) cmdLine.getParsedOptionValue("proxy"),
					(String) cmdLine.getParsedOptionValue("appname"));
			// The three-argument CommonArguments is used, so no lab id or test group id is read
			// for this command.
			CommonArguments commonArguments = new CommonArguments(
					(String) cmdLine.getParsedOptionValue("buildsessionid"),
					(String) cmdLine.getParsedOptionValue("buildsessionidfile"),
					baseArguments);
			// The report path is passed through as given. An absent report option becomes whatever
			// getParsedOptionValue returns for it.
			return new ExternalReportArguments(commonArguments,
					(String) cmdLine.getParsedOptionValue("report"));
			
		} catch (Exception e) {
			// A failure during parsing is reported in the same way as in help mode: the message,
			// then help, then null.
			System.err.println(e.getMessage());
			displayHelp();
		}
		return null;
	}

}
