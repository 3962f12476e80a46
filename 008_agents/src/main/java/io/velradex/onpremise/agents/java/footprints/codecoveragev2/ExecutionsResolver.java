/*
 * Maps execution ids to execution data through an LRU cache, queueing the ids it cannot yet answer
 * and resolving them in the background. resolveById answers from the cache and adds ids that are
 * missing or marked FAILURE to a shared pending set. A recurrent timer drains that set by querying
 * ExecutionStateProxy, while execution opened or changed events write results straight into the
 * cache. Every SUCCESS resolution is published as an internal event: resolved, expired, or
 * unresolvable when it carries no data. start launches the timer, and stop makes one final pass
 * and reports ids still pending before stopping the timer.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.ExecutionChangedEvent;
import io.velradex.onpremise.agents.events.internal.ExecutionOpenedEvent;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import lombok.Value;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ExecutionsResolver implements Startable, Stoppable {

    private static final Logger LOGGER = LogFactory.getLogger(ExecutionsResolver.class);

    private final LRUMapCache<String, ExecutionResolution> lruMapCache;
    private final ExecutionStateProxy executionStateProxy;
    private final RecurrentTimer executionResolverTimer;
    private final String labId;
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;
    private final TimeClockDispatcher timeClockDispatcher;
    /**
     * Insertion-ordered pending set, touched by caller threads, timer ticks and event listeners.
     * An id stays here and is retried on every tick until a SUCCESS resolution removes it.
     */
    private final Set<String> unresolvedExecutionIds = Collections.synchronizedSet(new LinkedHashSet<>());
    private final ExecutionResolverSettings executionResolverSettings;

    /**
     * @param labId                      the labId value to be used in the search by ExecutionStateProxy.
     * @param agentInternalEventsNotifier to receive and send the internal agent events
     */
    public ExecutionsResolver(String labId, ExecutionStateProxy executionStateProxy, ExecutionResolverSettings executionResolverSettings, AgentInternalEventsNotifier agentInternalEventsNotifier, TimeClockDispatcher timeClockDispatcher) {
        this.labId = labId;
        this.executionStateProxy = executionStateProxy;
        this.lruMapCache = new LRUMapCache<>(executionResolverSettings.getLruCacheCapacity());
        this.executionResolverSettings = executionResolverSettings;

        this.executionResolverTimer = RecurrentTimerFactory.createRecurrentTimer(ExecutionsResolver.class,
                executionResolverSettings.getTimerInterval(), executionResolverSettings.getTimerTimeUnit(),
                this::tryResolveExecutions);

        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
        this.timeClockDispatcher = timeClockDispatcher;

        // Listeners are registered in the constructor rather than in start, so events can fill the
        // cache before the timer runs.
        agentInternalEventsNotifier.addListener(ExecutionOpenedEvent.class, this::onExecutionOpenedEvent);
        agentInternalEventsNotifier.addListener(ExecutionChangedEvent.class, this::onExecutionChangedEvent);
    }

    public ExecutionData resolveById(String executionId) {
        LOGGER.debug("resolveById: {}", executionId);

        ExecutionResolution executionResolution = lruMapCache.get(executionId);
        // The id is passed to refer with whatever get returned, including null on a cache miss.
        lruMapCache.refer(executionId, executionResolution);

        ExecutionData executionData;
        if (executionResolution != null) {
            executionData = executionResolution.getExecutionData();
            // A FAILURE entry still returns its stored data but is queued for retry; a SUCCESS
            // entry is returned as-is, even when its data is null.
            if (executionResolution.getStatus() == ExecutionResolution.ExecutionResolutionStatus.FAILURE) {
                unresolvedExecutionIds.add(executionId);
            }
        } else {
            // On a miss the caller gets null now, and the id is picked up on the next timer tick.
            unresolvedExecutionIds.add(executionId);
            executionData = null;
        }
        return executionData;
    }

    /**
     * @return resolved executionIds map from cache.
     */
    Map<String, ExecutionData> getResolvedExecutionsMap() {
        Map<String, ExecutionResolution> lruMapCacheMap = lruMapCache.getMap();
        HashMap<String, ExecutionData> map = new HashMap<>(lruMapCacheMap.size());
        // Each cache value is unwrapped to its ExecutionData into a new map; null resolutions stay
        // as null values.
        lruMapCacheMap.forEach((k, v) -> {
            ExecutionData data = map.put(k, v != null ? v.getExecutionData() : null);
        });
        return map;
    }

    private void tryResolveExecution(String executionId) {
        ExecutionResolution cachedExecutionResolution = lruMapCache.get(executionId);
        // Only a cached SUCCESS skips the remote call; a miss or a FAILURE triggers a fresh proxy
        // lookup.
        if (cachedExecutionResolution == null || cachedExecutionResolution.getStatus() == ExecutionResolution.ExecutionResolutionStatus.FAILURE) {
            ExecutionResolution resolvedExecution = executionStateProxy.getExecutionWithFullStatus(labId, executionId);
            LOGGER.info("executionId {} resolved as {}", executionId, resolvedExecution);
            handleResolvedExecution(executionId, resolvedExecution);
        }
    }

    /**
     * Synchronized so timer-driven and event-driven results do not interleave cache writes and
     * pending-set changes. A null result from the proxy changes nothing, so the id stays pending.
     * Statuses other than SUCCESS or FAILURE are cached but neither dequeue the id nor publish an
     * event.
     */
    private synchronized void handleResolvedExecution(String executionId, ExecutionResolution resolvedExecution) {
        if (resolvedExecution != null) {
            lruMapCache.refer(executionId, resolvedExecution);

            if (ExecutionResolution.ExecutionResolutionStatus.SUCCESS == resolvedExecution.getStatus()) {
                onSuccessExecutionResolving(executionId, resolvedExecution);
            } else if (ExecutionResolution.ExecutionResolutionStatus.FAILURE == resolvedExecution.getStatus()) {
                onFailedExecutionResolving(executionId);
            }
        }
    }

    private void onSuccessExecutionResolving(String executionId, ExecutionResolution resolvedExecution) {
        // The id leaves the pending set before any listener is notified, including when the data
        // is null or expired.
        unresolvedExecutionIds.remove(executionId);
        if (resolvedExecution.getExecutionData() == null) {
            notifyExecutionNotResolved(executionId);
        } else {
            ExecutionData executionData = resolvedExecution.getExecutionData();

            // The expiry check takes the current time clock and the delay in milliseconds from
            // getExpirationDelay.
            if (executionData.isExpired(timeClockDispatcher.getTimeClock(), getExpirationDelay())) {
                notifyExecutionIdExpired(executionId);
            } else {
                notifyExecutionResolved(executionId, executionData);
            }
        }
    }

    private void onFailedExecutionResolving(String executionId) {
        unresolvedExecutionIds.add(executionId);
    }

    private long getExpirationDelay() {
        // The expiration delay is read in the timer's time unit; for example, 30 with SECONDS
        // gives 30000 ms.
        return executionResolverSettings.getTimerTimeUnit()
                .toMillis(executionResolverSettings.getExpirationDelay());
    }

    private synchronized void tryResolveExecutions() {
        // Copying to a snapshot lets resolution add to or remove from the live set while the loop
        // runs; the HashSet copy does not keep insertion order.
        Set<String> unresolvedExecutionIdsBuffer = new HashSet<>(unresolvedExecutionIds);
        if (unresolvedExecutionIdsBuffer.isEmpty()) {
            LOGGER.debug("unresolvedExecutionIdsBuffer is empty");
            return;
        }
        LOGGER.info("try resolve executions: '{}'", unresolvedExecutionIdsBuffer);
        unresolvedExecutionIdsBuffer.forEach(this::tryResolveExecution);
    }

    private void tryResolveExecutionsBeforeStop() {
        if (!unresolvedExecutionIds.isEmpty()) {
            LOGGER.info("Try resolve executionIds {}  before stop", unresolvedExecutionIds);
            // Runs one resolution pass on the stopping thread, outside the timer's schedule.
            tryResolveExecutions();
            // Whatever is still pending after that pass, including new FAILURE results and null
            // proxy answers, is logged and reported as a lifecycle event.
            if (!unresolvedExecutionIds.isEmpty()) {
                LOGGER.warn("executionIds {} wasn't resolved before stop", unresolvedExecutionIds);
                AgentLifeCycle.notifyMsgCollectionEvent(AgentEventCode.SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN, unresolvedExecutionIds);
            }
        }
    }

    private void notifyExecutionIdExpired(String executionId) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionResolvedAsExpiredEvent(executionId));
    }

    private void notifyExecutionResolved(String executionId, ExecutionData execution) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionResolvedEvent(executionId, execution));
    }

    private void notifyExecutionNotResolved(String executionId) {
        agentInternalEventsNotifier.notifyListeners(new ExecutionNotResolvedAsUnresolvableEvent(executionId));
    }

    @Override
    public void start() {
        LOGGER.info("start");
        executionResolverTimer.start();
    }

    @Override
    public void stop() {
        // The final pass runs before the timer stops, so ids queued up to this point get one more
        // attempt.
        tryResolveExecutionsBeforeStop();
        executionResolverTimer.stop();
        LOGGER.info("stop");
    }

    public <T extends ConfigurationData> void updateConfiguration(T configuration) {
        ExecutionResolverSettings newExecutionResolverSettings = configuration.getExecutionResolverSettings();
        // Interval and expiration delay are written into the shared settings object, which
        // getExpirationDelay reads on the next successful resolution.
        executionResolverSettings.setTimerInterval(newExecutionResolverSettings.getTimerInterval());
        executionResolverSettings.setExpirationDelay(newExecutionResolverSettings.getExpirationDelay());

        // The timer is reloaded with the new interval and the new time unit.
        executionResolverTimer.updateIntervalAndReload(newExecutionResolverSettings.getTimerInterval(),
                newExecutionResolverSettings.getTimerTimeUnit());

        // Cache capacity changes in place and existing entries are kept in the same cache.
        lruMapCache.setCapacity(newExecutionResolverSettings.getLruCacheCapacity());
    }

    private void resolveByExecutionData(ExecutionData executionData) {
        if (executionData != null) {
            String executionId = executionData.getExecutionId();
            if (executionId != null) {
                // Data carried by an event is treated as a SUCCESS resolution; events with null
                // data or a null id are ignored.
                handleResolvedExecution(executionId, ExecutionResolution.ofSuccess(executionData));
            }
        }
    }

    private void onExecutionOpenedEvent(ExecutionOpenedEvent executionOpenedEvent) {
        if (executionOpenedEvent != null) {
            LOGGER.debug("Handle '{}' event", executionOpenedEvent);
            resolveByExecutionData(executionOpenedEvent.getExecutionData());
        }
    }

    private void onExecutionChangedEvent(ExecutionChangedEvent executionChangedEvent) {
        if (executionChangedEvent != null) {
            LOGGER.debug("Handle '{}' event", executionChangedEvent);
            // The current execution is handled before the new one, so both ids are cached and
            // published in that order.
            resolveByExecutionData(executionChangedEvent.getCurrentExecutionData());
            resolveByExecutionData(executionChangedEvent.getNewExecutionData());
        }
    }

    @Value
    public static class ExecutionResolvedEvent implements AgentInternalEvent{
        String executionId;
        ExecutionData execution;
    }

    @Value
    public static class ExecutionResolvedAsExpiredEvent implements AgentInternalEvent{
        String executionId;
    }

    @Value
    public static class ExecutionNotResolvedAsUnresolvableEvent implements AgentInternalEvent {
        String executionId;
    }
}
