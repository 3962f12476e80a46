/*
 * Collects coverage footprints with no test name, passing null wherever a test name is taken. A
 * recurrent timer periodically collects into the buffer, while flush events, end-of-collection
 * calls and shutdown cancel the timer and collect-and-send with a chosen handling mode. Only an
 * event-driven flush starts the timer again; shutdown stops it before the final flush.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.FlushFootprintsRequestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

import java.util.concurrent.TimeUnit;

public class LightAnonymousFootprintsController<T extends ConfigurationData> extends LightFootprintsController<T> {

    private static final Logger LOG = LogFactory.getLogger(LightAnonymousFootprintsController.class);


    private final CollectFootprintsTimer collectFootprintsTimer;

    public LightAnonymousFootprintsController(CodeCoverageManager codeCoverageManager, T configuration,
                                              AgentInternalEventsNotifier agentInternalEventsNotifier) {
        super(codeCoverageManager, configuration);
        // The interval is read from configuration once here; onConfigurationChanged forwards only
        // to the buffer and does not rebuild this timer.
        collectFootprintsTimer = new CollectFootprintsTimer(this, configuration.getFootprintsSettings().getFootprintsCollectIntervalMS());
        // Each FlushFootprintsRequestEvent from the notifier runs flushExecutionFootprints.
        agentInternalEventsNotifier.addActionListener(FlushFootprintsRequestEvent.class, this::flushExecutionFootprints);
    }

    @Override
    public void start()
    {
        LOG.info("Started ");
        collectFootprintsTimer.start();
    }

    @Override
    protected synchronized void onShutdown() {
        collectFootprintsTimer.stop();
        endFootprintsCollection(true);
        LOG.info("Shutted down");
    }

    @Override
    public synchronized void endFootprintsCollection() {
        endFootprintsCollection(false);
    }

    public void flushExecutionFootprints() {
        LOG.info("Flushing footprints");
        flushFootprints(FootprintsBuffer.FootprintsHandling.flushSynchronously);
        // flushFootprints cancelled the timer, so it is started again here to resume periodic
        // collection after the synchronous flush.
        collectFootprintsTimer.start();
    }

    private void collectFootprintsOnTimer()
    {
        LOG.info("Collecting footprints by timer...");
        // Collect mode only gathers into the buffer; sending happens on the flush paths.
        collectCurrentExecutionFootprints(null);
    }

    private void endFootprintsCollection(boolean isShutdown) {
        LOG.info("Handling end of footprints collection, isShutdown:{}", isShutdown);
        // For example, isShutdown true selects flushOnShutdown and false selects flushToQueue.
        flushFootprints(isShutdown ? FootprintsBuffer.FootprintsHandling.flushOnShutdown : FootprintsBuffer.FootprintsHandling.flushToQueue);
    }

    private void flushFootprints(io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer.FootprintsHandling footprintsHandling)
    {
        // Of this method's callers, only flushExecutionFootprints restarts the timer afterwards;
        // the end-of-collection path leaves it cancelled.
        collectFootprintsTimer.cancel();
        collectAndSendCurrentExecutionFootprints(null, footprintsHandling);
    }

    /**
     * Each tick calls back into its owning controller's private collectFootprintsOnTimer; getName
     * reports it as "fps-collect".
     */
    static class CollectFootprintsTimer extends RecurrentTimer
    {
        private final LightAnonymousFootprintsController<?> controller;

        CollectFootprintsTimer(LightAnonymousFootprintsController<?> controller, int intervalMillis) {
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
