/*
 * Sends the end-of-build notification. doExecute builds an EndBuildEventRequest from the customer
 * id in the parsed token data and the application, build and branch names of the build session,
 * and returns whatever AgentLifeCycle.notifyBuildEnd reports.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.buildend;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.buildscanner.execmode.BuildModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildendModeExecutor extends BuildModeExecutor<BuildendArguments>{
    private static Logger LOG = LogFactory.getLogger(BuildendModeExecutor.class);

    public BuildendModeExecutor(BuildendArguments arguments) {
        super(arguments);
    }

    @Override
    protected boolean doExecute() {
        LOG.info("Going to send end-of-build ...");

        // getTokenData must already be populated here, or the first argument throws
        // NullPointerException; the status carries only the build-success flag from the arguments.
        EndBuildEventRequest endBuildEventRequest = new EndBuildEventRequest(
                getTokenData().getCustomerId(),
                getBuildSessionData().getAppName(),
                getBuildSessionData().getBuildName(),
                getBuildSessionData().getBranchName(),
                new EndBuildEventRequest.EventStatus(getArguments().isBuildSuccess(), 0, null)
        );

        return AgentLifeCycle.notifyBuildEnd(endBuildEventRequest);
    }
}
