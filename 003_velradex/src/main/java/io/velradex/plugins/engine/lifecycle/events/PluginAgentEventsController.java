/*
 * Wraps the inherited event-service agent for a build plugin. startAgent builds the agent
 * descriptor from the shared PluginExecData and sends the start event. The other methods then send
 * module dependencies, cached-skip notices, build tags and the end-of-build status. Each sender
 * reads the build session data and id from execData, so that data must be filled in before these
 * calls. Methods that fetch the dispatcher return early, or return ERROR, when getEventsDispatcher
 * gives null, and stop sends the shutdown event before the base stop runs.
 */
package io.velradex.plugins.engine.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.AgentEventsDispatcher;
import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's agent on the event service. It learns its build session only once the plugin is
 * initialized, so it starts on startAgent; until then every event is dropped.
 */
public class PluginAgentEventsController extends AgentEventsController {

    /**
     * Shared run data read by every method: build session, session id, customer id, token, server
     * and proxy. Only the reference is kept, so values set on it after construction are seen by
     * later calls.
     */
    private final PluginExecData execData;

    public PluginAgentEventsController(PluginExecData execData) {
        super();
        this.execData = execData;
    }

    /**
     * Identifies the agent by the build session and the plugin's version, and sends the start
     * event with the build tool and the main settings.
     */
    public void startAgent(PluginGoal pluginGoal) {
        BuildSessionData buildSession = execData.getBuildSessionData();
        PluginParameters.GeneralParams params = pluginGoal.getParams().getGeneralParams();
        // The module may have no project descriptor; the plugin version in the agent descriptor is
        // then null rather than causing an error.
        ProjectDescriptor projectDescriptor = execData.getProjectDescriptor(pluginGoal.getModuleName());
        String pluginVersion = projectDescriptor != null ? projectDescriptor.getPluginVersion() : null;

        AgentDescriptor descriptor = new AgentDescriptor(AgentType.BuildScanner, pluginVersion,
                buildSession.getAppName(), buildSession.getBranchName(), buildSession.getBuildName(),
                execData.getBuildSessionId(), null, params.getLabId(), false);
        // The agent is initialized with this descriptor and the run's token, server and proxy
        // before sendStartEvent is called.
        init(descriptor, execData.getToken(), execData.getServer(), execData.getProxyConfig());

        // Boolean settings are stored as the strings "true" or "false" through String.valueOf;
        // labId and testStage go in as they are, which may be null in a HashMap.
        Map<String, String> configProperties = new HashMap<>();
        configProperties.put("pluginType", pluginGoal.getPluginType().name());
        configProperties.put("buildSessionId", execData.getBuildSessionId());
        configProperties.put("labId", params.getLabId());
        configProperties.put("testStage", params.getTestStage());
        configProperties.put("runScanOnly", String.valueOf(params.isRunScanOnly()));
        configProperties.put("runTestOnly", String.valueOf(params.isRunTestOnly()));
        // The plugin type's enum name serves both as the pluginType property and as the tool name
        // in ToolInfo, paired with the build tool version.
        sendStartEvent(configProperties,
                new AgentStartInfo.ToolInfo(pluginGoal.getPluginType().name(), pluginGoal.getBuildToolVersion()));
    }

    public void sendModuleDependencies(ModuleDependencies moduleDependencies) {
        AgentEventsDispatcher dispatcher = getEventsDispatcher();
        // A null dispatcher, taken as the agent not having started, or null dependencies: nothing
        // is sent and no error is raised.
        if (dispatcher == null || moduleDependencies == null) {
            return;
        }
        BuildSessionData buildSession = execData.getBuildSessionData();
        ModuleDependenciesRequest request = new ModuleDependenciesRequest();
        request.setCustomerId(execData.getCustomerId());
        request.setAppName(buildSession.getAppName());
        request.setBuild(buildSession.getBuildName());
        request.setBranch(buildSession.getBranchName());
        // Only the inner dependency data is copied into the request, beside the customer, app,
        // build and branch of the session.
        request.setModuleDependencies(moduleDependencies.getModuleDependencies());
        dispatcher.sendModuleDependencies(execData.getBuildSessionId(), request);
    }

    /**
     * ERROR when the agent was not started.
     */
    public CacheSkippedResult sendBuildScanCachedSkipped(String moduleName) {
        AgentEventsDispatcher dispatcher = getEventsDispatcher();
        if (dispatcher == null) {
            return CacheSkippedResult.ERROR;
        }
        BuildSessionData buildSession = execData.getBuildSessionData();
        BuildCachedRequest request = new BuildCachedRequest(execData.getCustomerId(), buildSession.getAppName(),
                buildSession.getBuildName(), buildSession.getBranchName());
        // The dispatcher's CacheSkippedResult is returned unchanged, so callers see the backend's
        // own answer.
        return dispatcher.sendBuildCachedSkipped(execData.getBuildSessionId(), moduleName, request);
    }

    /**
     * Builds the end status from BuildEndInfo (success flag, duration in ms, failure reason) and
     * returns whether sendBuildEndEvent reported it sent. The outcome is logged either way.
     */
    public boolean notifyBuildEnd(PluginGoal pluginGoal, BuildEndInfo buildEndInfo) {
        BuildSessionData buildSession = execData.getBuildSessionData();
        EndBuildEventRequest request = new EndBuildEventRequest(execData.getCustomerId(), buildSession.getAppName(),
                buildSession.getBuildName(), buildSession.getBranchName(),
                new EndBuildEventRequest.EventStatus(buildEndInfo.isSuccess(), buildEndInfo.getBuildDurationMSec(),
                        buildEndInfo.getFailureReason()));
        boolean sent = sendBuildEndEvent(request);
        pluginGoal.getLogger().info("end of build {}", sent ? "was sent" : "sending failed");
        return sent;
    }

    /**
     * Each tag is sent on its own: category and value; a failed one does not stop the others.
     */
    public void sendBuildTags(String buildSessionId, Map<String, String> buildTags) {
        // Tags go to the buildSessionId passed in, not to the one held in execData.
        AgentEventsDispatcher dispatcher = getEventsDispatcher();
        if (dispatcher == null) {
            return;
        }
        for (Map.Entry<String, String> tag : buildTags.entrySet()) {
            try {
                dispatcher.sendBuildTag(buildSessionId, tag.getKey(), tag.getValue());
            } catch (Exception e) {
                sendMessage(NotifMsgLevel.WARNING, String.format("failed to send build tag '%s': %s", tag.getKey(), e));
            }
        }
    }

    /**
     * The plugin's agent ends with the build: the shutdown event takes what is still buffered.
     */
    @Override
    public synchronized void stop() {
        // The shutdown event is sent first; the base stop runs only after it returns.
        sendShutdownEvent();
        super.stop();
    }
}
