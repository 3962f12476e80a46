package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.FlushFootprintsRequestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.concurrent.TimeUnit;

/**
 * Controller for anonymous execution footprints collection ("color-less").
 * Responsible for collecting and managing all footprints when test context (TestInfo) is not available.
 * When working in anonymous (color-less) mode, the execution is automatically opened and closed
 * once execution is found or not, respectively.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AnonymousFootprintsController<T extends ConfigurationData> extends FootprintsController<T> {

    private static Logger LOG = LogFactory.getLogger(AnonymousFootprintsController.class);

    private CollectFootprintsTimer collectFootprintsTimer;

    private ExecutionDescriptor currentExecution;

    private boolean androidAgent;

    @SuppressWarnings("all")
    public AnonymousFootprintsController(CodeCoverageManager codeCoverageManager,
                                         T configuration,
                                         AgentInternalEventsNotifier agentInternalEventsNotifier) {
        super(codeCoverageManager, configuration, agentInternalEventsNotifier);

         // The timer calls back into this controller, so it is built here once; the protected
         // constructor leaves it null, and any path that starts, cancels or stops the timer then
         // needs it set separately.
         this.collectFootprintsTimer = new CollectFootprintsTimer(this, configuration.getFootprintsSettings().getFootprintsCollectIntervalMS());
         // A flush request from elsewhere in the agent reaches this controller as a synchronous
         // flush, only while an execution is current.
         agentInternalEventsNotifier.addActionListener(FlushFootprintsRequestEvent.class, this::flushExecutionFootprints);
    }

    protected AnonymousFootprintsController(CodeCoverageManager codeCoverageManager,
                                            T configuration,
                                            FootprintsBuffer footprintsBuffer,
                                            AgentInternalEventsNotifier agentInternalEventsNotifier) {
        super(codeCoverageManager, configuration, footprintsBuffer, agentInternalEventsNotifier);
    }

    /**
     * Starts the footprints controller and sets the initial state to listen for execution events.
     */
    public void start() {
        getExecutionTracker().start();
        LOG.info("Started ");
    }

    /**
     * Performs the necessary operations to gracefully shut down the footprints collection.
     * Handles the logic for ending execution and cleaning up resources related to context-less footprints collection.
     */
    protected synchronized void onShutdown() {
        collectFootprintsTimer.stop();
        handleEndOfExecution(true);
        LOG.info("Shutted down");
    }

    /**
     * Called by the execution listener when an execution is found.
     * Opens the execution if there is no current one, or handles changes to the active execution.
     * <br>
     *
     * @param executionData data of found execution
     */
    public synchronized void onExecutionFound(ExecutionData executionData) {
        if (getCurrentExecution() == null) {
            LOG.info("A new execution opened: {}", executionData);
            AgentLifeCycle.notifyAnonymousExecutionEvent(true, executionData);
            onExecutionOpened(executionData);
        } else if (!getCurrentExecution().isStateEqual(executionData)) {
            LOG.info("Existing execution state changed - current:{}, new:{}", getCurrentExecution(), executionData);
            onExecutionChanged(executionData);
        }
    }

    /**
     * Called by the execution listener when no execution is found (execution ended).
     * Ends the current execution and stops footprints collection.
     */
    public synchronized void onExecutionNotFound() {
        // The lifecycle event fires only when an execution was open, but the change to null runs
        // every time so any timer left running is cancelled by the flush path.
        if (hasCurrentExecution()) {
            AgentLifeCycle.notifyAnonymousExecutionEvent(false, getCurrentExecution());
        }
        onExecutionChanged(null);
    }

    /**
     * Called by the footprint handler to stop collecting footprints after an end-of-execution (late footprints).
     * Flushes footprints once more and ends footprints collection.
     */
    public synchronized void endFootprintsCollection() {
        handleEndOfExecution(false);
    }

    /**
     * Called on a flush footprints request event.
     * Flushes the current execution footprints synchronously and restarts the collect footprints timer.
     */
    public void flushExecutionFootprints() {
        if (hasCurrentExecution()) {
            LOG.info("Flushing footprints for executionId:{}",getCurrentExecution().getExecutionId());
            flushFootprints(FootprintsBuffer.FootprintsHandling.flushSynchronously);
            collectFootprintsTimer.start();
        }
    }

    /**
     * Executes once an execution opened event received from execution tracker.
     * Performs the following:
     * <li>initiate current execution id</li>
     * <li>handle or drop initial footprints, if not done yet</li>
     * <li>otherwise clear hits</li>
     * <li>start timer for collecting footprints periodically</li>
     *
     * @param executionData the new execution data that was found.
     */
    protected void onExecutionOpened(ExecutionData executionData) {
        LOG.info("Handling opened execution {}", executionData);

        setCurrentExecution(executionData);

        if (!isInitFootprintsDone()) {
            handleOrDropInitFootprints();
        } else {
            clearHits();
            collectFootprintsTimer.start();
        }
    }

    /**
     * Executes once an execution changed event received from execution tracker.
     * Performs the following:
     * <li>flush footprints before performing execution change</li>
     * <li>initiate current execution id</li>
     * <li>start timer for collecting footprints periodically</li>
     *
     * @param newExecutionData the new execution data that was found, null in case end of execution.
     */
    protected void onExecutionChanged(ExecutionDescriptor newExecutionData) {
        handleEndOfExecution(false);

        if (newExecutionData == null) {
            setCurrentExecution(null);
        } else {
            setCurrentExecution(newExecutionData);
            collectFootprintsTimer.start();
        }
    }

    /**
     * Handles or drops initial footprints based on configuration settings.
     * If configured to drop initial footprints, clears hits; otherwise, collects initial footprints.
     */
    private void handleOrDropInitFootprints() {
        if (shouldDropInitFootprints()) {
            LOG.info("Initial footprints will be dropped according to configuration");
            clearHits();
        } else {
            LOG.info("Collecting initial footprints...");
            collectCurrentExecutionFootprints(null);
            collectFootprintsTimer.start();
        }

        setInitFootprintsDone();
    }

    /**
     * Executed by the collect footprints timer.
     */
    private void collectFootprintsOnTimer() {
        if (hasCurrentExecution()) {
            LOG.info("Collecting footprints by timer...");
            collectCurrentExecutionFootprints(null);
        }
    }

    /**
     * Collects and flushes the current execution footprints one last time before ending them.
     *
     * @param isShutdown whether the agent is shutting down
     */
    private void handleEndOfExecution(boolean isShutdown) {
        if (hasCurrentExecution()) {
            LOG.info("Handling end of executionId:{}, isShutdown:{}",getCurrentExecution().getExecutionId(),isShutdown);
            FootprintsBuffer.FootprintsHandling footprintsHandling =
                    (isShutdown ? FootprintsBuffer.FootprintsHandling.flushOnShutdown : FootprintsBuffer.FootprintsHandling.flushToQueue);
            flushFootprints(footprintsHandling);
        }
    }

    /**
     * Cancel comes before collect so the timer cannot collect the same hits concurrently with this
     * final send.
     */
    private void flushFootprints(FootprintsBuffer.FootprintsHandling footprintsHandling) {
        collectFootprintsTimer.cancel();
        collectAndSendCurrentExecutionFootprints(null, footprintsHandling);
    }

    /**
     * Simple timer for collecting footprints asynchronously.
     */
    static class CollectFootprintsTimer extends RecurrentTimer {

        private AnonymousFootprintsController<?> controller;

        @SuppressWarnings("all")
        CollectFootprintsTimer(AnonymousFootprintsController<?> controller, int intervalMillis) {
            super(intervalMillis, TimeUnit.MILLISECONDS);
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.collectFootprintsOnTimer();
        }

        @Override
        public String getName() {
            return "fps-collect";
        }
    }
}
