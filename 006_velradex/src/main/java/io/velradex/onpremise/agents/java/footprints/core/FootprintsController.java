/*
 * Base controller that drains method and line hits from a CodeCoverageManager and wraps them in an
 * AddFootprintsRequest together with a collection interval and the current execution. It hands
 * each request to a FootprintsBuffer, then flushes according to the requested handling. The
 * constructor creates an ActiveExecutionTracker with this controller as its listener, obtains a
 * TimeClockDispatcher, and starts the first interval at the clock offset. Every collection ends
 * the interval and restarts it afterwards, even on failure, so consecutive intervals cover the
 * time between collections. Subclasses supply getCurrentExecution and onShutdown.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;
import lombok.Data;

import java.util.List;

@Data
public abstract class FootprintsController<T extends ConfigurationData> implements FootprintsControllerApi<T>, ActiveExecutionListener {

    private static Logger LOG = LogFactory.getLogger(FootprintsController.class);

    private CodeCoverageManager codeCoverageManager;
    private T configuration;
    private ActiveExecutionTracker executionTracker;
    private FootprintsBuffer footprintsBuffer;
    /**
     * Created with 0L, then started again in the constructor using the dispatcher's offset.
     */
    private Interval ftpsCollectInterval = new Interval(0L);
    /**
     * While false, each collection is flagged as init footprints.
     */
    private boolean initFootprintsDone = false;
    private TimeClockDispatcher timeClockDispatcher;


    public FootprintsController(CodeCoverageManager codeCoverageManager,
                                    T configuration,
                                    AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // Builds the buffer from the same configuration; the protected constructor lets a caller
        // supply its own buffer.
        this(codeCoverageManager, configuration, new FootprintsBuffer(configuration), agentInternalEventsNotifier);
    }

    protected FootprintsController(CodeCoverageManager codeCoverageManager,
                                   T configuration,
                                   FootprintsBuffer footprintsBuffer,
                                   AgentInternalEventsNotifier agentInternalEventsNotifier) {

        this.codeCoverageManager = codeCoverageManager;
        this.configuration = configuration;
        this.footprintsBuffer = footprintsBuffer;
        this.executionTracker = new ActiveExecutionTracker(configuration, agentInternalEventsNotifier, this);
        // The configuration field must already be assigned, because token, server and proxy are
        // read from getConfiguration here.
        this.timeClockDispatcher= TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(
                this.getConfiguration().getToken(), this.getConfiguration().getServer(), this.getConfiguration().getProxy()));
        // Opens the first collection interval, so the first handleFootprints call has a start time
        // to close.
        ftpsCollectInterval.start(timeClockDispatcher.getOffsetMs());
    }

    @Override
    public void shutDown() {
        // The execution tracker is shut down before the subclass cleanup runs.
        executionTracker.shutDown();
        onShutdown();
    }

    protected abstract void onShutdown();

    abstract ExecutionDescriptor getCurrentExecution();

    protected void collectCurrentExecutionFootprints(String testName) {
        // The init flag is read at call time, so every collection before setInitFootprintsDone is
        // marked as init.
        handleFootprints(testName, getCurrentExecution(), isInitFootprints(), FootprintsBuffer.FootprintsHandling.collect);
    }

    protected void collectAndSendCurrentExecutionFootprints(String testName, FootprintsBuffer.FootprintsHandling footprintsHandling) {
        handleFootprints(testName, getCurrentExecution(), isInitFootprints(), footprintsHandling);
    }

    private void handleFootprints(String testName, ExecutionDescriptor execution, boolean initFootprints, FootprintsBuffer.FootprintsHandling footprintsHandling) {
        // The interval is closed before the hits are read, and the same interval object is reused
        // for the next period.
        ftpsCollectInterval.end(getTimeClockDispatcher().getOffsetMs());

        try {
            List<MethodData> methodsHits = codeCoverageManager.getMethodHitsAndClear().getHittedMethods();
            List<FileLinesHits> linesHits = codeCoverageManager.getLineHitsAndClear().getFilesLinesHits();

            // When both lists are empty, nothing is added, but the switch below still runs, so
            // flush modes still send what the buffer already holds.
            if (methodsHits.isEmpty() && linesHits.isEmpty())
                LOG.info("No new code coverage was collected since last hits processing");
            else
            {
                LOG.info("Adding {} footprints to buffer: {} methodHits, {} lineHits, test:'{}', execution:'{}', footprintsHandling:{}",
                        (initFootprints ? "init" : ""),
                        methodsHits.size(),
                        linesHits.size(),
                        testName,
                        execution,
                        footprintsHandling);

                AddFootprintsRequest addFootprintsRequest = new AddFootprintsRequest(
                        ftpsCollectInterval.clone(), methodsHits, linesHits, execution, testName, initFootprints);
                LOG.info("Local time: " + System.currentTimeMillis() + " Interval: [" + addFootprintsRequest.getCollectInterval().getStartUtcSec() + ": " + addFootprintsRequest.getCollectInterval().getEndUtcSec() + "]");
                footprintsBuffer.addFootprints(addFootprintsRequest, footprintsHandling);
            }

            // collect leaves footprints in the buffer; flushSynchronously calls sendFootprints;
            // flushOnShutdown and flushToQueue both call sendFinalFootprints.
            switch (footprintsHandling) {
                case collect: {
                    // Nothing to do
                    break;
                }
                case flushSynchronously:
                {
                    footprintsBuffer.sendFootprints(footprintsHandling);
                    break;
                }
                case flushOnShutdown:
                case flushToQueue:
                {
                    footprintsBuffer.sendFinalFootprints(footprintsHandling);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e) {
            // Exceptions are logged and not rethrown, so the interval restart after the catch
            // still happens.
            LOG.error("Error while trying to send hits to the buffer. Error:", e);
        }
        // start collecting again
        ftpsCollectInterval.start(getTimeClockDispatcher().getOffsetMs());
    }

    protected void clearHits() {
        // Discards pending hits and restarts the interval, so the next collection covers only time
        // after this call.
        codeCoverageManager.clearHits();
        getFtpsCollectInterval().start(getTimeClockDispatcher().getOffsetMs());
    }

    protected boolean isInitFootprints() {
        // Inverts the stored flag: true until setInitFootprintsDone has been called.
        return !initFootprintsDone;
    }

    protected void setInitFootprintsDone() {
        initFootprintsDone = true;
    }

    // Lombok skips this setter because of the no-argument overload above
    public void setInitFootprintsDone(boolean initFootprintsDone) {
        // Passing false makes later collections count as init footprints again.
        this.initFootprintsDone = initFootprintsDone;
    }

    protected boolean shouldDropInitFootprints() {
        // Inverts the configuration flag: init footprints are dropped exactly when sending them is
        // disabled.
        return !configuration.isSendInitFootprints();
    }

    protected boolean hasCurrentExecution() {
        // Depends entirely on the subclass's getCurrentExecution; a null result means no
        // execution.
        return getCurrentExecution() != null;
    }

    @Override
    public void onConfigurationChanged(T configuration) {
        // Passes the new configuration on to the buffer.
        footprintsBuffer.onConfigurationChanged(configuration);
    }
}
