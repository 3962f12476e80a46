package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetryCollector;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Wrapper class for all Footprints-related business methods.
 * Provides lifecycle for its items.
 * Provides public API for the agent.
 * Provides internal APIs that are used on the test runner-side and on the application server side. - manage special footprints (init, final) that have different actions in test runner/bulk
 */
public abstract class FootprintsControllerV2<T extends ConfigurationData> implements FootprintsControllerApi<T> {
	private final Logger logger;
	protected ICodeCoverageManagerNgV1 codeCoverageManagerNgV1;
	protected RawFootprintsController rawFootprintsController;
	protected FootprintsSettings footprintsSettings;
	protected final ContextPropagationTelemetryCollector contextPropagationTelemetryCollector;

	protected FootprintsControllerV2(Logger logger,
									 FootprintsSettings footprintsSettings,
									 ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
									 RawFootprintsController rawFootprintsController,
									 ContextPropagationTelemetryCollector contextPropagationTelemetryCollector) {
		this.logger = logger;
		this.footprintsSettings = footprintsSettings;
		this.codeCoverageManagerNgV1 = codeCoverageManagerNgV1;
		this.rawFootprintsController = rawFootprintsController;
		this.contextPropagationTelemetryCollector = contextPropagationTelemetryCollector;
	}

	@Override
	public void start() {
		logger.info("Started");
		contextPropagationTelemetryCollector.start();
		rawFootprintsController.start();
	}

	@Override
	public void shutDown() {
		// Safe to repeat: a second call finds the manager state already reset and cleared, so
		// every request is ignored.
		endFootprintsCollection(); // in case we haven't done that yet
		rawFootprintsController.stop();
		contextPropagationTelemetryCollector.stop();
		logger.info("Shut down");
	}


	/**
	 * Thread requests are queued before the main request, which the caller then queues as the
	 * final one, so the final request is always last.
	 */
	private RawFootprintsRequest flushFootprintsAndMarkAsFinalNonThreadFootprints(RawFootprintsRequest rawFootprintsRequest,
																				  List<RawFootprintsRequest> threadRawFootprintsRequests) {
		threadRawFootprintsRequests.forEach(this::addDataToFootprintsBuffer);
		return FootprintsRequestUtils.convertToFinal(rawFootprintsRequest);
	}

	/**
	 * Used when the main request is ignored, so the last remaining thread request becomes the
	 * final one. The main request passed to addDataToFootprintsBuffer is dropped there as ignored.
	 * Returns null when every thread request is ignored; the caller's add then skips it.
	 */
	private RawFootprintsRequest flushFootprintsAndMarkAsFinalLastThreadFootprints(RawFootprintsRequest rawFootprintsRequest,
																				   List<RawFootprintsRequest> threadRawFootprintsRequests) {
		Deque<RawFootprintsRequest> noIgnoredRawFootprintsRequests = getNoIgnoredRawFootprintsRequests(threadRawFootprintsRequests);
		if (noIgnoredRawFootprintsRequests.isEmpty()) {
			return null;
		}
		RawFootprintsRequest lastThreadRawFootprintsRequest = noIgnoredRawFootprintsRequests.removeLast();
		noIgnoredRawFootprintsRequests.forEach(this::addDataToFootprintsBuffer);
		addDataToFootprintsBuffer(rawFootprintsRequest);
		return FootprintsRequestUtils.convertToFinal(lastThreadRawFootprintsRequest);
	}

	/**
	 * Handle the final footprints during teardown.
	 * It does the following:
	 * 1. collect current main thread hits and all threads footprints
	 * 2. if the main footprints are not ignored - add all threads footprints to queue,
	 * 	mark the main footprints as final and add them to queue
	 * 3. if the main footprints are ignored - add all non-ignored threads footprints to queue,
	 * 	except the last one, which is marked as final and added to queue
	 */
	@Override
	public synchronized void endFootprintsCollection() {
		logger.info("end footprints collection");
		// Both reads reset the manager, so the hits handed over here are not reported again.
		RawFootprintsRequest rawFootprintsRequest = codeCoverageManagerNgV1.getRawFootprintsRequestAndResetToAnonymousContext();
		List<RawFootprintsRequest> threadRawFootprintsRequests = codeCoverageManagerNgV1.getAllThreadRawFootprintsRequestAndCleanMap();
		RawFootprintsRequest finalRawFootprintsRequest;
		if (!isIgnored(rawFootprintsRequest)) {
			finalRawFootprintsRequest = flushFootprintsAndMarkAsFinalNonThreadFootprints(rawFootprintsRequest, threadRawFootprintsRequests);
		} else {
			finalRawFootprintsRequest = flushFootprintsAndMarkAsFinalLastThreadFootprints(rawFootprintsRequest, threadRawFootprintsRequests);
		}
		// A null or empty final request is filtered out by the ignore check inside.
		addDataToFootprintsBuffer(finalRawFootprintsRequest);
		logger.info("finalRawFootprintsRequest: {}", finalRawFootprintsRequest);
	}

	protected void addDataToFootprintsBuffer(RawFootprintsRequest rawFootprintsRequest) {
		if (isIgnored(rawFootprintsRequest)) {
			return;
		}
		rawFootprintsController.addRawFootprintsRequest(rawFootprintsRequest);
	}

	/**
	 * A request is ignored when null, when it is an init request and sending init footprints is
	 * disabled, or when it has no hits. The same rule filters both what is queued and which
	 * request can become final.
	 */
	private boolean isIgnored(RawFootprintsRequest rawFootprintsRequest) {
		if (rawFootprintsRequest == null) {
			logger.debug("ignore rawFootprintsRequest with null value");
			return true;
		}
		if (rawFootprintsRequest.isInitFootprints() && !footprintsSettings.isSendInitFootprints()) {
			logger.info("ignore init rawFootprintsRequest because footprintsSettings.isSendInitFootprints=false");
			return true;
		}
		if (rawFootprintsRequest.isHitsEmpty() ) {
			logger.debug("ignore rawFootprintsRequest with empty hits ({})", rawFootprintsRequest);
			return true;
		}
		return false;
	}

	/**
	 * Keeps the original order, so removeLast in the caller picks the last non-ignored thread
	 * request.
	 */
	private Deque<RawFootprintsRequest> getNoIgnoredRawFootprintsRequests(List<RawFootprintsRequest> unfilteredRawFootprintsRequests) {
		Deque<RawFootprintsRequest> deque = new LinkedList<>();
		unfilteredRawFootprintsRequests.stream()
				.filter(rfr -> !isIgnored(rfr))
				.forEach(deque::add);
		return deque;
	}


	protected void updateConfiguration(FootprintsSettings footprintsSettings) {
		this.footprintsSettings = footprintsSettings;
	}

	/**
	 * Apply the given configuration data
	 */
	@Override
	public void onConfigurationChanged(T configuration) {
		// A null configuration keeps both the current settings and the controller configuration
		// unchanged.
		if (configuration == null) {
			return;
		}
		FootprintsSettings newFootprintsSettings = configuration.getFootprintsSettings();
		updateConfiguration(newFootprintsSettings);
		rawFootprintsController.updateConfiguration(configuration);
	}


}
