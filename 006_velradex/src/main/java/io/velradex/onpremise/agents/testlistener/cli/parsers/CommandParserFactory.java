/*
 * Routes a CLI invocation to a command parser. The first argument names the command and is matched
 * case-insensitively. A copy of the remaining arguments is passed on, together with whether any of
 * them is a help flag. With no arguments, or with a first argument that matches no command, a
 * usage parser is returned instead; it prints the command list and yields null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import java.util.Arrays;

/**
 * Picks the parser of the command named by the first argument and hands it the remaining
 * arguments. A help flag among them makes the parser print the command's help instead.
 */
public class CommandParserFactory {

	public static final String START = "start";
	public static final String END = "end";
	public static final String UPLOAD_REPORTS = "uploadReports";
	public static final String EXTERNAL_REPORT = "externalReport";
	public static final String INSTALL = "install";

	/**
	 * Compared case-insensitively, so -HELP or Help count as well.
	 */
	private static final String[] HELP_FLAGS = {"-help", "--help", "-h", "help"};

	public CommandParser<?> getCommandParser(String[] args) {
		if (args == null || args.length == 0) {
			return usageParser(null);
		}

		String command = args[0];
		// copyOfRange with from equal to length gives an empty array, so args {"start"} yields no
		// command arguments and displayHelp false.
		String[] commandArgs = Arrays.copyOfRange(args, 1, args.length);
		boolean displayHelp = containsHelpFlag(commandArgs);

		if (START.equalsIgnoreCase(command)) {
			return new StartTestsExecutionCommandParser(commandArgs, displayHelp);
		} else if (END.equalsIgnoreCase(command)) {
			return new EndTestsExecutionCommandParser(commandArgs, displayHelp);
		} else if (UPLOAD_REPORTS.equalsIgnoreCase(command)) {
			return new UploadReportsCommandParser(commandArgs, displayHelp);
		} else if (EXTERNAL_REPORT.equalsIgnoreCase(command)) {
			return new ExternalReportCommandParser(commandArgs, displayHelp);
		} else if (INSTALL.equalsIgnoreCase(command)) {
			return new InstallCommandParser(commandArgs, displayHelp);
		}

		// A help flag given as the command prints usage alone, while an unknown word such as foo
		// first prints the unknown-command error.
		return usageParser(isHelpFlag(command) ? null : command);
	}

	private boolean containsHelpFlag(String[] args) {
		for (String arg : args) {
			if (isHelpFlag(arg)) {
				return true;
			}
		}
		return false;
	}

	private boolean isHelpFlag(String arg) {
		for (String flag : HELP_FLAGS) {
			if (flag.equalsIgnoreCase(arg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A parser that prints the list of commands and yields null, so nothing is run.
	 */
	private CommandParser<Object> usageParser(final String unknownCommand) {
		return new CommandParser<Object>() {
			@Override
			public Object parse() {
				// Null here means usage was asked for, either with no arguments or with a help
				// flag as the command, so no error line is printed.
				if (unknownCommand != null) {
					System.err.println("Unknown command '" + unknownCommand + "'.");
				}
				System.out.println("Usage: java -jar velradex-test-listener.jar <command> [options]");
				System.out.println("Commands: " + START + ", " + END + ", " + UPLOAD_REPORTS + ", " + EXTERNAL_REPORT + ", " + INSTALL);
				System.out.println("Use '<command> -help' to list the options of a command.");
				return null;
			}
		};
	}
}
