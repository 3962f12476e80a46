package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Data;
import io.velradex.dependencies.org.slf4j.Logger;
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
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

import java.util.List;

/**
 * A skeleton class which is used by both test runner side and runtime (aka application server).
 * It has sources which are used by both sides.
 * 
 * <p>
 * It is using java generic to enforce each side to make use of its configuration data.
 * 
 */
@Data
abstract public class FootprintsControllerBase<T extends ConfigurationData> {

	private static Logger LOG = LogFactory.getLogger(FootprintsControllerBase.class);

	protected CodeCoverageManager codeCoverageManager;

	private T configuration;

	protected FootprintsBuffer footprintsBuffer;

	private Interval ftpsCollectInterval = new Interval(0);

	private boolean initFootprintsDone = false;

	private TimeClockDispatcher timeClockDispatcher;


	protected FootprintsControllerBase(CodeCoverageManager codeCoverageManager, T configuration, FootprintsBuffer footprintsBuffer) {
		this.codeCoverageManager = codeCoverageManager;
		this.configuration = configuration;
		this.footprintsBuffer = footprintsBuffer;		

		// The dispatcher must exist before the interval starts, because interval bounds are taken
		// from its clock offset rather than the local clock.
		this.timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(
                      getConfiguration().getToken(), getConfiguration().getServer(), getConfiguration().getProxy()));

		// Starting here means the first collection interval covers everything from construction to
		// the first handling call.
		ftpsCollectInterval.start(timeClockDispatcher.getOffsetMs());
	}

	/**
	 * Will be invoked upon attempt to shut down the controller gracefully
	 */
	abstract protected void onShutdown();
	
	/**
	 * Will handle footprints accordingly to parameters
	 * @param testName must be null for bulk (anonymous) execution
	 * @param execution must be null for bulk (anonymous) execution
	 * @param initFootprints - should be current state till now
	 */
	protected void handleFootprints(String testName, ExecutionDescriptor execution, boolean initFootprints, FootprintsBuffer.FootprintsHandling footprintsHandling) {
		
		// close the current collection interval
		ftpsCollectInterval.end(getTimeClockDispatcher().getOffsetMs());

		// Any failure is logged and swallowed so the interval below is still restarted; hits
		// already taken from the manager are then lost.
		try {
			// Both reads clear the manager, so each hit is reported in exactly one interval.
			List<MethodData> methodsHits = codeCoverageManager.getMethodHitsAndClear().getHittedMethods();
			List<FileLinesHits> linesHits = codeCoverageManager.getLineHitsAndClear().getFilesLinesHits();
			
			if (methodsHits.isEmpty() && linesHits.isEmpty()) {
				LOG.info("No new code coverage was collected since last hits processing");
			} else {
				LOG.info("Adding {} footprints to buffer: {} methodHits, {} lineHits, test:'{}', execution:'{}', footprintsHandling:{}", 
						          initFootprints?"init":"", methodsHits.size(), linesHits.size(), testName, execution, footprintsHandling);
				// The interval is cloned because this same object is restarted right after and
				// would otherwise change the request's bounds.
				AddFootprintsRequest addFootprintsRequest = new AddFootprintsRequest(ftpsCollectInterval.clone(), methodsHits,
						linesHits, execution, testName, initFootprints);
				
				LOG.info("Local time: " + System.currentTimeMillis() + " Interval: [" + addFootprintsRequest.getCollectInterval().getStartUtcSec() + ": " +  addFootprintsRequest.getCollectInterval().getEndUtcSec() + "]");
				footprintsBuffer.addFootprints(addFootprintsRequest, footprintsHandling);
			}
			
			// The flush runs even when nothing new was added, so data buffered earlier is still
			// sent.
			switch (footprintsHandling) {
			case flushOnShutdown:
			case flushToQueue: 
				footprintsBuffer.sendFinalFootprints(footprintsHandling);
				break;
				
			case flushSynchronously: 
				footprintsBuffer.sendFootprints(footprintsHandling); //blocking call
				break;
	
			default:
				break;
			}
		} catch (Exception e) {
			LOG.error("Error while trying to send hits to the buffer. Error:", e);
		}

		// refresh interval start
		ftpsCollectInterval.start(getTimeClockDispatcher().getOffsetMs());
	}

	/**
	 * Drops collected hits without sending them and starts a fresh interval, so the next report
	 * does not cover the discarded period.
	 */
	protected void clearHits() {
		codeCoverageManager.clearHits();
		
		// refresh interval start
		getFtpsCollectInterval().start(getTimeClockDispatcher().getOffsetMs());		
	}
	
	protected boolean shouldDropInitFootprints() {
		return !configuration.isSendInitFootprints();
	}

	/********** Controlling the init footprints *******************************************/

	protected boolean isInitFootprints() {
		// Stays true until setInitFootprintsDone is called; nothing here resets it.
		return !initFootprintsDone;
	}

	protected void setInitFootprintsDone() {
		initFootprintsDone = true;
	}

}
