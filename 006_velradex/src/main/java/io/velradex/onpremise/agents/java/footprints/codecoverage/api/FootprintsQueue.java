/*
 * Queues test execution footprints for sending through the shared outgoing message queue under the
 * name FootprintsQueue, and can put footprints already taken back in.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public class FootprintsQueue extends OutgoingMessageQueue<TestExecutionFootprints> {

	public FootprintsQueue() {
		super("FootprintsQueue");
	}

	private static Logger LOG = LogFactory.getLogger(FootprintsQueue.class);

	public void enqueueFootprints(TestExecutionFootprints footprints){
		// A false result from enqueueMessage means the item was not queued; it is only logged with
		// a warning and then lost.
		if (!enqueueMessage(footprints)){
			LOG.warn("Failed to put a footprint into the queue, a footprint will be dropped: {}" , footprints);
		}
	}

	/**
	 * Puts the given footprints back into the queue
	 * @param item footprints to requeue
	 */
	public void requeueFootprints(List<TestExecutionFootprints> item) {
		requeueMessages(item);
	}


}
