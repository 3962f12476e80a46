/*
 * Decides which test execution the listener reports against and reads that execution's descriptor
 * from the execution state service. A configured execution id is preferred when it applies to the
 * current stage. Otherwise one local execution is created with a random UUID, kept in
 * localExecutionId, reused on later calls, and closed by endExecution. getExecution is
 * synchronized so concurrent callers cannot each start their own local execution. The proxy is
 * built in the constructor from the token, server and proxy settings, and can be replaced through
 * its setter.
 */
package io.velradex.onpremise.agents.testlistener.core;

import lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

import java.util.UUID;

public class FrameworksExecutionIdHandler {
    private static final Logger LOG = LogFactory.getLogger(FrameworksExecutionIdHandler.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private TestListenerConfiguration configuration;
    private BuildSessionData buildSessionData;
    private String localExecutionId;
    /**
     * Lombok generates a setter for this field, so the proxy built in the constructor can be
     * swapped after construction.
     */
    @Setter
    private ExecutionStateProxy executionProxyHandler;

    public FrameworksExecutionIdHandler(TestListenerConfiguration configuration, BuildSessionData buildSessionData) {
        this.configuration = configuration;
        this.buildSessionData = buildSessionData;
        this.executionProxyHandler = new ExecutionStateProxyHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy(), AgentLifeCycle.INSTANCE.getEventsController());
    }

    public synchronized ExecutionDescriptor getExecution() {

        // A stage-specific id takes priority: while it applies, the local execution is neither
        // started nor reused.
        String stageExecutionId = resolveStageExecutionId();
        if (StringUtils.isNotEmpty(stageExecutionId)) {
            logInfo(String.format("Using execution '%s' for stage '%s' ", stageExecutionId, configuration.getTestExecutionIdStage()));
            return readExecutionDescriptor(stageExecutionId);
        }
        if (localExecutionId != null) {
            logInfo(String.format("Using existing local execution '%s'", localExecutionId));
        } else {
            // startExecution sets localExecutionId even when the server rejects the request. The
            // descriptor below is therefore still read for that id, and later calls reuse it
            // without retrying the start.
            startExecution();
        }

        return readExecutionDescriptor(localExecutionId);
    }

    public void endExecution() {
        // Only a local execution created here is ended; a configured execution id is never ended
        // by this method.
        if (localExecutionId !=null) {
            if (executionProxyHandler.endColoredExecution(localExecutionId, buildSessionData, configuration.getLabId(), configuration.getTestGroupId())) {
                logInfo(String.format("Ended local execution '%s'", localExecutionId));
            } else {
                logError(String.format("Failed to end local execution '%s'", localExecutionId));
            }
        }
    }

    protected ExecutionDescriptor readExecutionDescriptor(final String executionId) {
        return executionProxyHandler.getExecution(configuration.getLabId(), executionId);
    }

    /**
     * Returns null instead of an empty string when no id applies. Example: with testExecutionId
     * "abc", testStage "unit" and executionIdStage "unit" it returns "abc". If executionIdStage is
     * "e2e" it returns null. If testStage is empty, the stage check is skipped and "abc" is
     * returned.
     */
    protected String resolveStageExecutionId() {
        String stageExecutionId = configuration.getTestExecutionId();
        if (StringUtils.isNullOrEmpty(stageExecutionId)) {
            return null;
        }

        String configTestStage = configuration.getTestStage();
        String executionIdStage = configuration.getTestExecutionIdStage();
        if (!StringUtils.isNullOrEmpty(configTestStage) && !configTestStage.equals(executionIdStage)) {
            logInfo(String.format("executionId stage:'%s' differs from testStage:'%s', executionId '%s' is ignored", configTestStage, executionIdStage, stageExecutionId));
            return null;
        }

        return stageExecutionId;
    }

    protected boolean startExecution() {
        // The id is generated on the client and stored before the request is sent, so it exists
        // whether or not the start succeeds.
        this.localExecutionId = UUID.randomUUID().toString();
        if ( executionProxyHandler.startColoredExecution(localExecutionId, configuration.getTestStage(), buildSessionData, configuration.getLabId(), configuration.getTestGroupId())  ) {
            logInfo(String.format("Created local execution '%s'", localExecutionId));
            return true;
        }
        logInfo(String.format("Local execution '%s' create request returns with error", localExecutionId));
        return false;
    }

    /**
     * Writes each message to both the file log and the console.
     */
    private void logInfo(String msg)
    {
        LOG.info(msg);
        CONSOLE_LOG.info(msg);
    }

    /**
     * Sends the message to the console and to the agent lifecycle error notification instead of
     * LOG.
     */
    private void logError(String msg)
    {
        CONSOLE_LOG.info(msg);
        AgentLifeCycle.notifyErrorMsg(msg);
    }
}
