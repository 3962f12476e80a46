/*
 * Builds the TestListener AgentDescriptor for lifecycle events from the CLI arguments. Null
 * arguments or null argument groups leave the matching descriptor fields null.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

/**
 * Provides an AgentDescriptor based on the given arguments
 */
public class AgentDescriptorByArgsCreator implements AgentDescriptorCreator {

    private AbstractTestExecutionArguments arguments;

    public AgentDescriptorByArgsCreator(AbstractTestExecutionArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public AgentDescriptor create() {
        String buildSessionId = null;
        String labId = null;
        String appName = null;

        // The build session id and app name are read first because LabIdResolver takes them as
        // inputs along with the given lab id.
        if(arguments != null && arguments.getCommonArguments() != null) {
            buildSessionId = arguments.getCommonArguments().getBuildSessionId();
        }
        if(arguments != null && arguments.getBaseArguments() != null) {
            appName = arguments.getBaseArguments().getAppName();
        }
        // With null common arguments the lab id stays null and the resolver is not called.
        if(arguments != null && arguments.getCommonArguments() != null) {
            labId = LabIdResolver.resolve(buildSessionId, appName, arguments.getCommonArguments().getLabId());
        }

        // Fields that cannot be derived from the arguments are passed as null, and the final flag
        // as false.
        return new AgentDescriptor(AgentType.TestListener, DefaultEnvironmentInfo.getAgentVersion(),
                appName, null, null, buildSessionId, null, labId, false);
    }

}
