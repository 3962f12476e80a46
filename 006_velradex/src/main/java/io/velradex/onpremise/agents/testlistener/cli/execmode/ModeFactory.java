/*
 * Chooses the execution mode from the runtime class of the parsed arguments object, checking
 * start, end, upload-reports, external-report and install arguments in that order. Null, or any
 * other object, falls through to a null result.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;
import io.velradex.onpremise.agents.testlistener.cli.execmode.install.InstallMode;

/**
 * Maps parsed command arguments to the mode that runs the command; null for anything else.
 */
public class ModeFactory {

    /**
     * instanceof is false for null, so a null argument, such as what a help or usage parser
     * yields, reaches the final null without an exception.
     */
    public AbstractMode create(Object arguments) {
        if (arguments instanceof StartTestsExecutionArguments) {
            return new StartTestsExecutionMode((StartTestsExecutionArguments) arguments);
        } else if (arguments instanceof EndTestsExecutionArguments) {
            return new EndTestsExecutionMode((EndTestsExecutionArguments) arguments);
        } else if (arguments instanceof UploadReportsArguments) {
            return new UploadReportsMode((UploadReportsArguments) arguments);
        } else if (arguments instanceof ExternalReportArguments) {
            return new ExternalReportMode((ExternalReportArguments) arguments);
        } else if (arguments instanceof InstallArguments) {
            return new InstallMode((InstallArguments) arguments);
        }
        // Callers get null rather than an exception for unrecognised argument types.
        return null;
    }
}
