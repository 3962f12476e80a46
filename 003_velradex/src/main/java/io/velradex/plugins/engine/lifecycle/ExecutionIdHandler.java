/*
 * Opens and closes "colored" test executions on the server, at most one per test stage, through an
 * ExecutionStateProxy. startExecution does nothing unless the goal asks for execution ids. When it
 * does, it refreshes its context, reuses the id already recorded for the stage in the shared exec
 * data, or creates a new UUID and records it both locally and in exec data. endExecution then ends
 * every locally recorded id, using the context from the most recent start.
 */
package io.velradex.plugins.engine.lifecycle;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

public class ExecutionIdHandler {

    @Getter
    private List<String> executions = new ArrayList<String>();

    @Setter
    private ExecutionStateProxy executionProxyHandler;
    private BuildSessionData buildSessionData;
    private String labId;
    private String testGroupId;
    private Logger pluginLogger;
    private PluginExecData execData;

    public ExecutionIdHandler(PluginExecData execDataGuard) {
        // Shared with the other controllers in BuildLifeCycle, so executions recorded here are
        // visible to them.
        this.execData = execDataGuard;
    }

    public void startExecution(PluginGoal pluginGoal) {
        if (!pluginGoal.getParams().getGeneralParams().isCreateExecutionId()) {
            return;
        }

        // Runs before the stage check, so the session data, lab id, logger and test group id are
        // refreshed on every enabled call.
        init(pluginGoal);

        String currentTestStage = pluginGoal.getParams().getGeneralParams().getTestStage();
        if (StringUtils.isNullOrEmpty(currentTestStage)) {
            pluginLogger.info("cannot create execution for empty testStage");
            return;
        }
        // A second call for the same stage reuses the recorded id and does not contact the server.
        if (execData.hasExecution(currentTestStage)) {
            pluginLogger.info("using existing execution '{}' for testStage '{}'",
                    execData.getExecution(currentTestStage), currentTestStage);
            return;
        }

        String executionId = UUID.randomUUID().toString();
        // The id is recorded before the server call, so it stays listed and endExecution tries to
        // end it even if starting it fails.
        executions.add(executionId);
        execData.addExecution(currentTestStage, executionId);

        boolean started = executionProxyHandler.startColoredExecution(executionId, currentTestStage,
                buildSessionData, labId, testGroupId);

        if (started) {
            pluginLogger.info("started execution '{}' for testStage '{}'", executionId, currentTestStage);
        } else {
            pluginLogger.warn("failed to start execution for testStage '{}'", currentTestStage);
        }
    }

    public void endExecution() {
        // Returning early also means the logger and proxy are never touched, since they are only
        // set by init inside startExecution.
        if (executions.isEmpty()) return;

        for (String executionId : executions) {
            // Uses the buildSessionData, labId and testGroupId captured by the last init call for
            // every id.
            boolean executionEnded = executionProxyHandler.endColoredExecution(executionId, buildSessionData, labId, testGroupId);
            if (executionEnded) {
                pluginLogger.info("ended execution '{}'", executionId);
            } else {
                pluginLogger.warn("failed to end execution");
            }
        }
    }

    private void init(PluginGoal pluginGoal) {
        if (executionProxyHandler == null) {
            // The token and server come from the exec data, the proxy setting from the goal, and
            // the events controller from the BuildLifeCycle singleton.
            executionProxyHandler = new ExecutionStateProxyHandler(execData.getToken(), execData.getTokenData().getServer(),
                                        pluginGoal.getParams().getGeneralParams().getProxy(), BuildLifeCycle.INSTANCE.getEventsController());
        }

        buildSessionData = execData.getBuildSessionData();
        labId = pluginGoal.getParams().getGeneralParams().getLabId();
        pluginLogger = pluginGoal.getLogger();
        // Stays null when the sl.testGroupId system property is absent.
        testGroupId = SystemPropertiesHelper.getStrProperty("sl.testGroupId", null);
    }
}
