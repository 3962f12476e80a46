package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

/**
 * Controller for context-based execution footprints collection ("colored").
 * Responsible for collecting and managing all footprints when a test context (TestInfo) is available.
 * Footprints are collected per test whenever the test id changes.
 */
@SuppressWarnings("unused")
public class ColoredFootprintsController<T extends ConfigurationData> extends FootprintsController<T> implements TestIdListener {

    private static Logger LOG = LogFactory.getLogger(ColoredFootprintsController.class);

    private TestIdTracker testIdTracker;

    public ColoredFootprintsController(CodeCoverageManager codeCoverageManager,
                                       T configuration,
                                       TestIdTracker testIdTracker,
                                       AgentInternalEventsNotifier agentInternalEventsNotifier) {
        super(codeCoverageManager, configuration, agentInternalEventsNotifier);

        // Both constructors register this controller as a listener, so each instance receives test
        // id changes as soon as it is built.
        this.testIdTracker = testIdTracker;
        testIdTracker.addTestIdListener(this);
    }

    protected ColoredFootprintsController(CodeCoverageManager codeCoverageManager,
                                          T configuration,
                                          FootprintsBuffer footprintsBuffer,
                                          TestIdTracker testIdTracker,
                                          AgentInternalEventsNotifier agentInternalEventsNotifier) {
        super(codeCoverageManager, configuration, footprintsBuffer, agentInternalEventsNotifier);

        this.testIdTracker = testIdTracker;
        testIdTracker.addTestIdListener(this);
    }

    /**
     * Starts the footprints controller.
     */
    public void start() {
        LOG.info("Started ");
    }

    /**
     * Performs the necessary operations to gracefully shut down the footprints collection.
     * Handles the logic for ending execution and cleaning up resources related to context-based footprints collection.
     */
    protected void onShutdown() {
        handleEndOfFootprintsCollection(true);
        LOG.info("Shutted down");
    }

    /**
     * Called when TestId changed.
     * Handles the end of the previous test: the initial test's footprints are collected or dropped,
     * otherwise the previous test's footprints are collected.
     *
     * @param oldTestId the old test id
     * @param newTestId the new test id
     */
    @Override
    public void testIdChanged(String oldTestId, String newTestId) {
        LOG.info("test id changed - old:'{}', new:'{}'", oldTestId, newTestId);

        // The old id is parsed before checking, so an initial test is recognised by its test name
        // only.
        TestId testIdObject = TestId.parseToTestId(oldTestId);
        if (testIdTracker.isInitTest(testIdObject.getTestName())) {
            handleInitTestEnd(testIdObject.getTestName());
        } else {
            handlePrevTestEnd(testIdObject.getTestName());
        }
    }

    @Override
    public void onExecutionFound(ExecutionData executionData) {
        // don't care for context-full mode
    }

    /**
     * Called by the execution listener when no execution is found (execution ended).
     * Ends the current execution and stops footprints collection.
     */
    public void onExecutionNotFound() {
        LOG.info("Execution was not found, stop collect footprints...");
        handleEndOfFootprintsCollection(false);
    }

    /**
     * Called when Footprint handler stops collecting footprints on Executions end.
     * Handles last collection to end execution.
     */
    public void endFootprintsCollection() {
        handleEndOfFootprintsCollection(false);
    }


    /**
     * Handles initial footprints - collects or drops the initial footprints and starts the execution tracker
     * afterwards.
     *
     * @param testName the initial test name.
     */
    protected void handleInitTestEnd(String testName) {
        LOG.info("Handling end of initial test:'{}'", testName);
        if (shouldDropInitFootprints()) {
            LOG.info("Initial footprints will be dropped according to configuration");
            clearHits();
        } else {
            LOG.info("Collecting initial footprints...");
            collectCurrentExecutionFootprints(testName);
        }

        setInitFootprintsDone();
        getExecutionTracker().start();
    }

    /**
     * Handles end of previous test's footprints by collecting the execution footprints once more
     * before switching test name; clears hits if there was no previous test name.
     *
     * @param testName the previous test name.
     */
    protected void handlePrevTestEnd(String testName) {
        if (StringUtils.isNullOrEmpty(testName)) {
            clearHits();
        } else {
            collectCurrentExecutionFootprints(testName);
        }
    }

    /**
     * Handles last collection of the current test's footprints and resets the execution
     * of the test id tracker.
     *
     * @param isShutdown whether the agent is shutting down.
     */
    private void handleEndOfFootprintsCollection(boolean isShutdown) {
        String currentTestName = testIdTracker.getCurrentTestName();
        if (currentTestName != null && hasCurrentExecution()) {
            collectAndSendCurrentExecutionFootprints(
                    currentTestName,
                    isShutdown ? FootprintsBuffer.FootprintsHandling.flushOnShutdown : FootprintsBuffer.FootprintsHandling.flushToQueue
            );
        }

        testIdTracker.resetExecution();
    }

    /**
     * Returns the current execution as described by the TestId tracker.
     *
     * @return ExecutionData of a current execution under test.
     */
    @Override
    ExecutionDescriptor getCurrentExecution() {
        return testIdTracker.getExecution();
    }
}
