/*
 * Parses install command options into InstallArguments with the commons-cli parser of the base
 * class. It also prints a worked example and the options table on request. A parse error prints
 * its message and the help, then returns null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallOptions;

/**
 * Parser for the "install" sub-command: the base arguments, the application server folder and the
 * createProperties flag.
 */
public class InstallCommandParser extends AbstractCommandParser<InstallArguments> {

	public InstallCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		InstallOptions options = new InstallOptions();
		System.out.println("install options:");

		StringBuilder sb = new StringBuilder();
		sb.append("java -Dsl.buildSessionId=someBuildSessionId -jar velradex-test-listener.jar ");
		sb.append("install ");
		sb.append("-").append("tokenfile").append(" /path/to/token.txt ");
		sb.append("-").append("folder").append(" /opt/tomcat ");
		sb.append("-").append("createProperties");

		displayExample(sb.toString());

		String cmdLineSyntax = "java -jar <velradex test listener> <install>";
		displayModeHelpView(options.getOptions(), cmdLineSyntax);
	}

	@Override
	protected InstallArguments createArguments() {
		InstallOptions options = new InstallOptions();
		try {
			CommandLine cmdLine = parser.parse(options.getOptions(), this.args);
			// getParsedOptionValue returns null when the folder option was not given, and
			// createProperties is read as a presence-only flag.
			return new InstallArguments(createBaseArguments(cmdLine),
					(String) cmdLine.getParsedOptionValue("folder"),
					cmdLine.hasOption("createProperties"));
		} catch (Exception e) {
			// Any exception, including one from building the base arguments, is caught here, so
			// the caller sees only the null result.
			System.err.println(e.getMessage());
			displayHelp();
		}
		return null;
	}
}
