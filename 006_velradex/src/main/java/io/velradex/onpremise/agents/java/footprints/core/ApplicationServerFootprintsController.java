/*
 * Moves application-server coverage footprints into the footprints buffer at three kinds of
 * moments: execution-state callbacks from the ExecutionStateTracker, ticks of a recurrent timer,
 * and span-end or flush-request events from the agent's internal notifier. The constructor
 * registers every listener. The timer runs only from an execution opening or changing until it
 * closes or the controller shuts down. Each flush method is synchronized on the controller, so
 * concurrent sources add requests to the buffer one at a time.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.FlushFootprintsRequestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetryCollector;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/*
 *  AgentType: Java
 */
public class ApplicationServerFootprintsController<T extends ConfigurationData> extends FootprintsControllerV2<T> {
    private static final Logger LOGGER = LogFactory.getLogger(ApplicationServerFootprintsController.class);
    private final ExecutionStateTracker executionStateTracker;
    /**
     * Started on execution open or change, cancelled on close and stopped on shutdown.
     */
    private final RecurrentTimer recurrentTimer;

    public ApplicationServerFootprintsController(FootprintsSettings footprintsSettings, ICodeCoverageManagerNgV1 codeCoverageManagerNgV1, RawFootprintsController rawFootprintsController, ExecutionStateTracker executionStateTracker, ContextPropagationTelemetryCollector contextPropagationTelemetryCollector, AgentInternalEventsNotifier agentInternalEventsNotifier) {

        super(LOGGER, footprintsSettings, codeCoverageManagerNgV1, rawFootprintsController, contextPropagationTelemetryCollector);

        // Each tick calls flushFootprints. The interval comes from the collect-interval setting
        // and is reloaded in updateConfiguration.
        this.recurrentTimer = RecurrentTimerFactory.<String>createRecurrentTimer(
                ApplicationServerFootprintsController.class, footprintsSettings.getFootprintsCollectIntervalMS(), this::flushFootprints);
        this.executionStateTracker = executionStateTracker;
        this.footprintsSettings = footprintsSettings;
        // Method references adapt the three private handlers to the tracker's listener interface.
        this.executionStateTracker.addExecutionStateListener(new ApplicationServerFootprintsControllerExecutionStateStateListener(this::onExecutionOpened, this::onExecutionChanged, this::onExecutionClosed));
        //TODO: try to make it prettier and not as side effect of the constructor, use builder? move to another place?
        agentInternalEventsNotifier.addListener(SpanTracker.ProperlyHandledEndSpanEvent.class, this::onSpanEnd);
        // A flush request flushes with a null execution id, the same as the no-argument flush.
        agentInternalEventsNotifier.addActionListener(FlushFootprintsRequestEvent.class, this::flushFootprints);
    }

    @Override
    public void start() {
        super.start();
        executionStateTracker.start();
    }

    @Override
    public void shutDown() {
        // Timer and tracker are stopped before the parent shuts down, so neither starts new
        // flushes from then on.
        recurrentTimer.stop();
        executionStateTracker.stop();
        super.shutDown();
    }

    private void onExecutionOpened(ExecutionData executionData) {
        // Flushes what has gathered so far under the opened execution's id, then starts periodic
        // collection.
        flushFootprints(executionData.getExecutionId());
        recurrentTimer.start();
    }

    private void onExecutionChanged(ExecutionData oldExecutionData, ExecutionData newExecutionData) {
        // Footprints gathered so far are attributed to the new execution's id; the old execution's
        // data is not used here.
        flushFootprints(newExecutionData.getExecutionId());
        recurrentTimer.start();
    }

    private void onExecutionClosed(ExecutionData currentExecutionData) {
        // Cancelling first stops periodic flushes once the execution closes. The final flush still
        // carries the closing execution's id.
        recurrentTimer.cancel();
        flushFootprints(currentExecutionData.getExecutionId());
    }

    /**
     * Synchronized so that a timer tick, a state callback and a flush request cannot interleave
     * between taking the anonymous footprints and adding them to the buffer.
     */
    synchronized void flushFootprints(String executionId) {
        LOGGER.debug("flushFootprints for executionId: {}", executionId);

        // execution footprints are taken from the anonymous context, which is then reset
        RawFootprintsRequest footprintsRequest = codeCoverageManagerNgV1.getRawFootprintsRequestAndResetToAnonymousContext(executionId);
        addDataToFootprintsBuffer(footprintsRequest);
    }

    /**
     * Flushes with no execution id.
     */
    synchronized void flushFootprints() {
        flushFootprints(null);
    }

    /**
     * Not synchronized itself; the lock is taken in flushThreadFootprints.
     */
    void onSpanEnd(SpanTracker.ProperlyHandledEndSpanEvent properlyHandledEndSpanEvent) {
        // flush the footprints collected for the test of the ended span
        flushThreadFootprints(properlyHandledEndSpanEvent.getTestId());
    }


    synchronized void flushThreadFootprints(TestId testId) {
        LOGGER.debug("flushFootprints for testId: {}", testId);
        // Takes the footprints recorded for that test and clears their map entry before buffering
        // them.
        addDataToFootprintsBuffer(codeCoverageManagerNgV1.getThreadRawFootprintsRequestAndCleanMap(testId));
    }

    @Override
    protected void updateConfiguration(FootprintsSettings footprintsSettings) {
        super.updateConfiguration(footprintsSettings);
        // The parent applies the new settings first, then the timer is reloaded with the new
        // collect interval.
        recurrentTimer.updateIntervalMsAndReload(footprintsSettings.getFootprintsCollectIntervalMS());
    }

    private static class ApplicationServerFootprintsControllerExecutionStateStateListener extends ExecutionStateListener.FunctionalExecutionStateListener {
        private ApplicationServerFootprintsControllerExecutionStateStateListener(Consumer<ExecutionData> onExecutionOpenedFunc, BiConsumer<ExecutionData, ExecutionData> onExecutionChangedFunc, Consumer<ExecutionData> onExecutionClosedFunc) {
            super(onExecutionOpenedFunc, onExecutionChangedFunc, onExecutionClosedFunc);
        }
    }
}
