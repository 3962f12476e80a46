/*
 * Maps execution ids to ExecutionData that it fetches for one lab from the execution-state proxy,
 * with a recurring timer doing the fetching. resolveById answers from an LRU cache and queues the
 * id on a miss. Each timer tick tries every queued id, caches the answer, even a null one, and
 * tells the listeners about each id that came back non-null. Resolved ids leave the queue and the
 * rest are retried on later ticks. The timer runs only after start; stop makes one last attempt,
 * reports any ids still unresolved, then halts the timer.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.jetbrains.annotations.Nullable;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExecutionsResolver implements Startable, Stoppable {

    private static final Logger LOGGER = LogFactory.getLogger(ExecutionsResolver.class);

    /**
     * Synchronized because resolveById adds to it without holding the lock that
     * tryResolveExecutions holds while it reads and removes.
     */
    private final Set<String> unresolvedExecutionIds = Collections.synchronizedSet(new HashSet<>());
    private final LRUMapCache<String, ExecutionData> lruMapCache;
    private final ExecutionStateProxy executionStateProxy;
    private final RecurrentTimer executionResolverTimer;

    private final String labId;
    /**
     * A plain list with no lock of its own; notifyListeners iterates it during a tick.
     */
    private final List<ExecutionResolverListener> executionResolverListeners = new ArrayList<>();

    public ExecutionsResolver(String labId,
                              ExecutionStateProxy executionStateProxy,
                              ExecutionResolverSettings executionResolverSettings) {
        this.labId = labId;
        this.executionStateProxy = executionStateProxy;
        this.lruMapCache = new LRUMapCache<>(executionResolverSettings.getLruCacheCapacity());
        this.executionResolverTimer = RecurrentTimerFactory.createRecurrentTimer(
                ExecutionsResolver.class,
                executionResolverSettings.getTimerInterval(),
                executionResolverSettings.getTimerTimeUnit(),
                this::tryResolveExecutions);
    }

    public void addListener(ExecutionResolverListener listener) {
        executionResolverListeners.add(listener);
    }

    /**
     * Returns the cached execution, or null after queueing the id; the caller only learns of a
     * later resolution through a listener. An id whose proxy answer was null is cached as empty,
     * so it keeps returning null here and is queued again.
     */
    public ExecutionData resolveById(String executionId) {
        ExecutionData execution = lruMapCache.get(executionId);

        if (execution != null) {
            return execution;
        }

        LOGGER.debug("added to unresolvedExecutionIds {}", executionId);
        unresolvedExecutionIds.add(executionId);

        return null;
    }

    /**
     * A copy, so callers can't change the cache; ids cached with a null answer appear with null
     * values.
     */
    Map<String, ExecutionData> getResolvedExecutionsMap() {
        return new HashMap<>(lruMapCache.getMap());
    }

    @Nullable
    private ExecutionData tryResolveExecution(String executionId) {
        // An id already cached with a non-null value is not fetched again, and in that case this
        // method returns null.
        if (lruMapCache.get(executionId) == null) {
            ExecutionData resolvedExecution = executionStateProxy.getExecution(labId, executionId);
            LOGGER.info("executionId {} resolved as {}", executionId, resolvedExecution);

            // refer also moves the id to the most recent position; a null answer is stored as
            // empty, which get reads as a miss, so the id is fetched again on a later tick.
            lruMapCache.refer(executionId, resolvedExecution);

            if (resolvedExecution != null) {
                return onExecutionResolved(executionId, resolvedExecution);
            }
        }

        return null;
    }

    /**
     * Synchronized so a timer tick and the final call made from stop never run at the same time.
     */
    private synchronized void tryResolveExecutions() {
        if (unresolvedExecutionIds.isEmpty()) {
            return;
        }

        LOGGER.debug("try resolve '{}' executions", unresolvedExecutionIds);

        Set<String> resolvedExecutionIds = new HashSet<>();

        // The loop runs over a snapshot of the set. Ids added by resolveById during the loop are
        // handled on the next tick.
        for (String unresolvedExecutionId : new ArrayList<>(unresolvedExecutionIds)) {
            ExecutionData executionData = tryResolveExecution(unresolvedExecutionId);
            if (executionData != null) {
                resolvedExecutionIds.add(unresolvedExecutionId);
            }
        }

        // Only ids with a non-null answer leave the queue; for example, with a and b queued and
        // the proxy answering only a, b stays for the next tick.
        unresolvedExecutionIds.removeAll(resolvedExecutionIds);
    }

    /**
     * The check after the single attempt decides whether the shutdown event is sent, carrying the
     * ids still queued.
     */
    private void tryResolveExecutionsBeforeStop() {
        if (!unresolvedExecutionIds.isEmpty()) {
            LOGGER.info("Try resolve executionIds {}  before stop", unresolvedExecutionIds);
            tryResolveExecutions();

            if (!unresolvedExecutionIds.isEmpty()) {
                LOGGER.warn("executionIds {} wasn't resolved before stop", unresolvedExecutionIds);
                AgentLifeCycle.notifyMsgCollectionEvent(AgentEventCode.SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN, unresolvedExecutionIds);
            }
        }
    }

    /**
     * Listeners run in the order they were added, on the thread doing the resolution and inside
     * the tick's lock.
     */
    private void notifyListeners(String executionId) {
        executionResolverListeners.forEach(l -> l.onExecutionResolved(executionId));
    }

    private ExecutionData onExecutionResolved(String executionId, ExecutionData resolvedExecution) {
        notifyListeners(executionId);
        return resolvedExecution;
    }

    @Override
    public void start() {
        LOGGER.info("start");
        executionResolverTimer.start();
    }

    @Override
    public void stop() {
        // The timer may still be ticking here, but the lock on tryResolveExecutions keeps this
        // last attempt from overlapping a tick.
        tryResolveExecutionsBeforeStop();

        executionResolverTimer.stop();
        LOGGER.info("stop");
    }
}
