package io.velradex.onpremise.agents.commons;

import java.io.PrintStream;

/**
 * Prints messages meant for the user of a command-line tool: normal ones to standard output, errors
 * to standard error.
 */
public class UserMessageHelper {
    private final PrintStream out;
    private final PrintStream err;

    public UserMessageHelper() {
        this(System.out, System.err);
    }

    /**
     * The streams are used as given; this class never closes them.
     */
    public UserMessageHelper(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    public void println(String message) {
        out.println(message);
    }

    public void printError(String message) {
        err.println(message);
    }

    /**
     * Prints the message followed by the exception's own message, e.g. "Unable to create backup. Error: disk full".
     */
    public void printError(String message, Exception e) {
        // No separator is added, so the message must end with its own, e.g. "Error: ". A null
        // exception message prints as "null".
        err.println(message + e.getMessage());
    }
}
