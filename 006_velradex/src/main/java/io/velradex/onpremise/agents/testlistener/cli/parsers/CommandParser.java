package io.velradex.onpremise.agents.testlistener.cli.parsers;

/**
 * Parses the arguments of one CLI command; null means there is nothing to run.
 */
public interface CommandParser<T> {
    /**
     * Parsers print their own help or errors before returning null.
     */
    T parse();
}
