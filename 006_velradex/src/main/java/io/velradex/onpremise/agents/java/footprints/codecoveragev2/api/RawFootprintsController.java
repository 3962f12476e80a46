/*
 * Routes raw footprint hits to the submission controller once their execution is known. A request
 * whose executionId resolves right away is converted and submitted at once. Otherwise it is parked
 * in a map keyed by executionId. Events from the executions resolver, subscribed in the
 * constructor, later either flush all parked requests for that id or drop them with a reason, and
 * each flush or drop is announced on the same internal events notifier. Start, stop and
 * configuration updates are passed on to both the resolver and the submission controller.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionsResolver;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;
import lombok.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RawFootprintsController implements Startable, Stoppable
{
    private static final Logger log = LogFactory.getLogger(RawFootprintsController.class);
    private final ExecutionsResolver executionsResolver;
    private final FootprintsSubmissionControllerV2 submissionController;
    /**
     * If the executionId doesn't match any of Active executions
     * then it will be added to this collection.
     */
    private final ConcurrentMap<String /* executionId */, List<RawFootprintsRequest>> unresolvedRawFootprintsRequestMap;
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;

    /**
     * The three resolver outcome handlers are subscribed here rather than in start, so they are in
     * place as soon as the object exists. The pending map comes from the caller, who therefore
     * shares it with this controller.
     */
    RawFootprintsController(FootprintsSubmissionControllerV2 submissionController,
                            ExecutionsResolver executionsResolver,
                            ConcurrentMap<String /* executionId */, List<RawFootprintsRequest>> unresolvedRawFootprintsRequestMap,
                            AgentInternalEventsNotifier agentInternalEventsNotifier)
    {
        this.submissionController = submissionController;
        this.executionsResolver = executionsResolver;
        this.unresolvedRawFootprintsRequestMap = unresolvedRawFootprintsRequestMap;
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;

        this.agentInternalEventsNotifier.addListener(ExecutionsResolver.ExecutionResolvedEvent.class, this::onExecutionResolved);
        this.agentInternalEventsNotifier.addListener(ExecutionsResolver.ExecutionResolvedAsExpiredEvent.class, this::onExecutionExpired);
        this.agentInternalEventsNotifier.addListener(ExecutionsResolver.ExecutionNotResolvedAsUnresolvableEvent.class, this::onExecutionNotResolved);
    }

    /**
     * Public entry point that begins with an empty concurrent pending map.
     */
    public RawFootprintsController(FootprintsSubmissionControllerV2 submissionController,
                                   ExecutionsResolver executionsResolver,
                                   AgentInternalEventsNotifier agentInternalEventsNotifier)
    {
        this(submissionController, executionsResolver, new ConcurrentHashMap<>(), agentInternalEventsNotifier);
    }

    /**
     * Executed when an execution gets resolved.
     * If the resolved executionId matches any of the rawFootprintRequests
     * that were not matched with any of Active Executions earlier
     * then they are flushed to the submission controller.
     */
    private void onExecutionResolved(ExecutionsResolver.ExecutionResolvedEvent executionResolvedEvent)
    {
        String executionId = executionResolvedEvent.getExecutionId();
        // A resolved event without an id cannot match any parked key, so nothing is done.
        if (executionId == null)
        {
            return;
        }
        // remove takes the whole list out of the map in one step, so a later event for the same id
        // finds nothing and the same requests are not submitted twice.
        List<RawFootprintsRequest> rawFootprintsRequests = unresolvedRawFootprintsRequestMap.remove(executionId);
        ExecutionData execution = executionResolvedEvent.getExecution();
        if (rawFootprintsRequests != null)
        {
            // Requests are flushed in the order they were parked, each against the resolved
            // execution.
            rawFootprintsRequests.forEach(rfr -> flushToSubmissionController(rfr, execution));
        }
    }

    /**
     * Executed when an execution was resolved as expired.
     * The rawFootprintRequests waiting for this executionId are dropped from the map.
     */
    private void onExecutionExpired(ExecutionsResolver.ExecutionResolvedAsExpiredEvent executionResolvedAsExpiredEvent)
    {
        dropFootprintsByExecutionId(executionResolvedAsExpiredEvent.getExecutionId(),
                                    RawFootprintsRequestDropReason.EXPIRED_EXECUTION);
    }

    /**
     * Executed when an execution can never be resolved.
     * The rawFootprintRequests waiting for this executionId are dropped forever.
     */
    private void onExecutionNotResolved(ExecutionsResolver.ExecutionNotResolvedAsUnresolvableEvent executionNotResolvedAsUnresolvableEvent)
    {
        dropFootprintsByExecutionId(executionNotResolvedAsUnresolvableEvent.getExecutionId(),
                                    RawFootprintsRequestDropReason.UNRESOLVABLE_EXECUTION);
    }


    private void dropFootprintsByExecutionId(String executionId, RawFootprintsRequestDropReason reason)
    {
        // The warning and the dropped event are emitted even when no requests were waiting under
        // this id.
        List<RawFootprintsRequest> droppedRawFootprintsRequests = unresolvedRawFootprintsRequestMap.remove(executionId);
        log.warn("Drop rawFootprintsRequests({}) by executionId: {}, because execution wasn't resolved", reason, executionId);
        agentInternalEventsNotifier.notifyListeners(new RawFootprintsRequestDroppedEvent(droppedRawFootprintsRequests, reason));
    }

    public void addRawFootprintsRequest(RawFootprintsRequest rawFootprintsRequest)
    {
        String executionId = rawFootprintsRequest.getExecutionId();
        // Requests without an id are discarded with only a warning, since they can never be
        // matched and the default ConcurrentHashMap rejects null keys.
        if (executionId == null)
        {
            log.warn("executionId is null for {}", rawFootprintsRequest);
            return;
        }
        // Example: the first request for id e1 arrives before e1 is known, so resolveById returns
        // null and it is parked. A second request for e1 is appended, giving a count of 2. When e1
        // is resolved, both are submitted and the count drops back to 0.
        ExecutionDescriptor execution = executionsResolver.resolveById(executionId);
        if (execution != null)
        {
            flushToSubmissionController(rawFootprintsRequest, execution);
        }
        else
        {
            // Execution isn't resolved yet, keep the request until it is
            addToUnresolvedRequestsMap(rawFootprintsRequest);
        }
    }

    private void addToUnresolvedRequestsMap(RawFootprintsRequest rawFootprintsRequest)
    {
        log.debug("add to unresolvedRawFootprintsRequestMap {}", rawFootprintsRequest);
        String executionId = rawFootprintsRequest.getExecutionId();
        // computeIfAbsent creates the list only for the first request of an id, and later requests
        // for that id append to the same list.
        unresolvedRawFootprintsRequestMap.computeIfAbsent(executionId,
                                                          k -> new ArrayList<>())
                .add(rawFootprintsRequest);
    }

    /**
     * Reports how many requests are still parked under the id; ids never seen, or already flushed
     * or dropped, give 0.
     */
    int getAmountOfUnresolvedRawFootprintsRequests(String executionId)
    {
        List<RawFootprintsRequest> rawFootprintsRequests = unresolvedRawFootprintsRequestMap.get(executionId);
        if (rawFootprintsRequests != null)
        {
            return rawFootprintsRequests.size();
        }
        return 0;
    }

    private void flushToSubmissionController(RawFootprintsRequest rawFootprintsRequest, ExecutionDescriptor execution)
    {
        log.debug("flushToSubmissionController ({}, {})", rawFootprintsRequest, execution);
        // Each raw request is turned into a regular add-footprints request bound to the execution.
        // The flushed event is sent only after addFootprintsRequest returns.
        submissionController.addFootprintsRequest(FootprintsRequestUtils.createAddFootprintsRequest(rawFootprintsRequest, execution));
        agentInternalEventsNotifier.notifyListeners(new RawFootprintsRequestFlushedEvent(rawFootprintsRequest));
    }

    @Override
    public void start()
    {
        log.info("started");
        // The resolver is started before the submission controller, and stop also handles the
        // resolver first.
        executionsResolver.start();
        submissionController.start();
    }

    @Override
    public void stop()
    {
        log.info("stop");
        executionsResolver.stop();
        // The submission controller is shut down rather than stopped, as the last step.
        submissionController.shutDown();
    }

    public <T extends ConfigurationData> void updateConfiguration(T configuration)
    {
        FootprintsSettings newFootprintsSettings = configuration.getFootprintsSettings();

        // The submission controller receives only the footprints settings, while the resolver gets
        // the whole configuration object.
        submissionController.updateConfiguration(newFootprintsSettings);
        executionsResolver.updateConfiguration(configuration);
    }

    /**
     * Why parked requests were discarded: the execution expired, or it can never be resolved.
     */
    public enum RawFootprintsRequestDropReason
    {
        UNRESOLVABLE_EXECUTION,
        EXPIRED_EXECUTION
    }

    /**
     * Immutable event carrying the discarded requests and the reason, published from
     * dropFootprintsByExecutionId.
     */
    @Value
    public static class RawFootprintsRequestDroppedEvent implements AgentInternalEvent
    {
        Collection<RawFootprintsRequest> rawFootprintsRequests;
        RawFootprintsRequestDropReason rawFootprintsRequestDropReason;
    }

    /**
     * Published once per request, right after it is handed to the submission controller.
     */
    @Value
    public static class RawFootprintsRequestFlushedEvent implements AgentInternalEvent
    {
        RawFootprintsRequest rawFootprintsRequest;
    }
}
