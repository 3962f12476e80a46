/*
 * Implements the "end" command, which ends an anonymous test execution for the resolved build
 * session.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionArguments;

public class EndTestsExecutionMode extends TestExecutionMode<EndTestsExecutionArguments> {

    public EndTestsExecutionMode(EndTestsExecutionArguments arguments){
     super(arguments);
    }

    @Override
    protected String getCommandName() {
        return "end";
    }

    @Override
    protected boolean executeRequest() {
        BuildSessionData buildSessionData = getBuildSessionData();
        return getExecutionProxyHandler().endAnonymousExecution(buildSessionData, getModeArguments().getCommonArguments().getLabId(), getModeArguments().getCommonArguments().getTestGroupId());
    }
}
