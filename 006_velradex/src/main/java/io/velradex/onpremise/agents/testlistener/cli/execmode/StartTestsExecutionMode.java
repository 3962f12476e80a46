package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;

/**
 * Opens an anonymous test execution (no execution id of our own) for the resolved build session.
 */
public class StartTestsExecutionMode extends TestExecutionMode<StartTestsExecutionArguments> {

    public StartTestsExecutionMode(StartTestsExecutionArguments arguments) {
        super(arguments);
    }

    @Override
    protected String getCommandName() {
        return "start";
    }

    /**
     * The test stage and test group id given to the start command win; the group id falls back to
     * the common one (which may come from sl.testGroupId).
     */
    @Override
    protected boolean executeRequest() {
        StartTestsExecutionArguments arguments = getModeArguments();
        // Only null falls back to the common group id. An empty group id given to start still
        // wins.
        String testGroupId = arguments.getTestGroupId() != null ? arguments.getTestGroupId() : arguments.getCommonArguments().getTestGroupId();
        // The lab id always comes from the common arguments.
        return getExecutionProxyHandler().startColoredExecution(null, arguments.getTestStage(), getBuildSessionData(),
                arguments.getCommonArguments().getLabId(), testGroupId);
    }
}
