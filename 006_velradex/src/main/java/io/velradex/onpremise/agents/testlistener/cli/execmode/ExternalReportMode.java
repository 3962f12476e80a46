/*
 * Runs the deprecated externalReport command. Its validation adds one rule to the base checks: the
 * report path must name an existing regular file. Execution posts that single file as a multipart
 * request to the external-report path of the build session, on the host chosen by getServer. It
 * returns true only when the server answers with an OK status.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;

import java.io.File;
import java.util.Collections;

/**
 * Uploads one JSON report of test results for the resolved build session.
 */
@Deprecated
public class ExternalReportMode extends AbstractReportMode<ExternalReportArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public ExternalReportMode(ExternalReportArguments arguments) {
        super(arguments);
    }

    @Override
    protected String getCommandName() {
        return "externalReport";
    }

    @Override
    protected String getServiceTag() {
        return "EXR";
    }

    @Override
    protected boolean isValidConfiguration() {
        if (!super.isValidConfiguration()) {
            return false;
        }
        // isFile is false for a folder as well as for a missing path, so a directory given as the
        // report is refused here.
        if (!new File(getModeArguments().getReport()).isFile()) {
            CONSOLE_LOG.error("Report file '{}' does not exist.", getModeArguments().getReport());
            return false;
        }
        return true;
    }

    @Override
    protected boolean executeMode() throws Exception {
        // The path ends with the build session id, giving v2/agents/external-report/<id> on the
        // chosen host.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v2", "agents", "external-report", getBuildSessionData().getBuildSessionId())
                .build();
        return uploadFiles(Collections.singletonList(getModeArguments().getReport()), url);
    }
}
