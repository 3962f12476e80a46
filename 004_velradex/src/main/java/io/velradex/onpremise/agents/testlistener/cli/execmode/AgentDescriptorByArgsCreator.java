/*
 * Builds the descriptor a test-listener agent reports about itself from parsed command-line
 * arguments. The build session ID and lab ID come from the common arguments and the app name from
 * the base arguments. Any missing argument group leaves its values null rather than failing.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

public class AgentDescriptorByArgsCreator implements AgentDescriptorCreator {

    private AbstractTestExecutionArguments arguments;

    public AgentDescriptorByArgsCreator(AbstractTestExecutionArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public AgentDescriptor create() {
        // Each value stays null when its argument group is absent, and the descriptor is still
        // created.
        String buildSessionId = null;
        String labId = null;
        String appName = null;

        if (arguments != null && arguments.getCommonArguments() != null) {
            buildSessionId = arguments.getCommonArguments().getBuildSessionId();
        }
        if (arguments != null && arguments.getBaseArguments() != null) {
            appName = arguments.getBaseArguments().getAppName();
        }
        // Lab resolution runs only with common arguments present and may receive a null app name
        // when base arguments are missing.
        if (arguments != null && arguments.getCommonArguments() != null) {
            labId = LabIdResolver.resolve(buildSessionId, appName, arguments.getCommonArguments().getLabId());
        }

        // Type is fixed to TestListener and the version comes from the environment; the fifth
        // argument is always null and the last always false.
        return new AgentDescriptor(AgentType.TestListener, DefaultEnvironmentInfo.getAgentVersion(), appName,
                buildSessionId, null, labId, false);
    }
}
