/*
 * Adds no fields; it only gives the end execution command its own argument type.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class EndTestsExecutionArguments extends AbstractTestExecutionArguments {
    public EndTestsExecutionArguments(CommonArguments commonArguments) {
        super(commonArguments);
    }
}
