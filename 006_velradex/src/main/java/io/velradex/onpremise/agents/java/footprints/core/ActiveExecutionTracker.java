/*
 * Polls the execution-state service on a repeating watchdog for the active execution of one lab,
 * and tells registered listeners only when the result changes. The same query also runs whenever a
 * ResolveExecutionRequestEvent arrives, because the constructor registers execute with the events
 * notifier. execute is synchronized, so timer and event queries update the shared activeExecution
 * and hasActiveExecution one at a time.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Getter;
import lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.WatchDogFactory;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.ResolveExecutionRequestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ActiveExecutionTracker extends Procedure {

    private static Logger LOG = LogFactory.getLogger(ActiveExecutionTracker.class);
    private Watchdog watchdog;
    private List<ActiveExecutionListener> activeExecutionListeners = new ArrayList<>();
    @Getter
    @Setter
    private ExecutionStateProxy executionStateProxy;
    private String labId;
    @Getter
    @Setter
    private ExecutionData activeExecution;
    /**
     * Null until the first query, so the first result always counts as a change.
     */
    private Boolean hasActiveExecution;
    private int watchDogInterval;

    public ActiveExecutionTracker(ConfigurationData configuration,
                                  ExecutionStateProxy executionStateProxy,
                                  AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.labId = configuration.getLabId();
        this.executionStateProxy = executionStateProxy;
        initWatchDog(configuration);
        // Registered at construction, so events can start queries before start() is called.
        agentInternalEventsNotifier.addActionListener(ResolveExecutionRequestEvent.class, this::execute);
    }

    public ActiveExecutionTracker(ConfigurationData configuration,
                                  AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this(configuration, new ExecutionStateProxyHandler(configuration.getToken(),
                configuration.getServer(), configuration.getProxy()), agentInternalEventsNotifier);
    }

    private void initWatchDog(ConfigurationData configuration) {
        // Reading through the getter settles the lazy default here, so later changes to the
        // anonymous flag do not change the polling rate.
        watchDogInterval = configuration.getFootprintsSettings().getExecutionQueryIntervalMS();
        // Anonymous mode queries at once; otherwise the first query waits one full interval.
        int startDelay = configuration.isAnonymousExecution()? 0 : watchDogInterval;
        watchdog = WatchDogFactory.createRepeatedWatchdog(startDelay, watchDogInterval, "get-exec");
    }

    public ActiveExecutionTracker(ConfigurationData configuration,
                                  AgentInternalEventsNotifier agentInternalEventsNotifier,
                                  ActiveExecutionListener ... listeners) {
        this(configuration, agentInternalEventsNotifier);
        for (ActiveExecutionListener l: listeners) {
            activeExecutionListeners.add(l);
        }
    }

    public void addListener(ActiveExecutionListener listener) {
        activeExecutionListeners.add(listener);
    }

    /**
     * The handler is added before the watchdog starts, so no tick runs without it.
     */
    public void start() {
        watchdog.addOnDoWorkHandler(this);
        watchdog.start();
        LOG.info("started with interval {} MS", watchDogInterval);
    }

    public void shutDown() {
        watchdog.stop();
        LOG.info("shutted down");
    }

    @Override
    public synchronized void execute() {
        ExecutionData executionData = executionStateProxy.getActiveExecution(labId);
        notifyActiveExecution(executionData);
    }

    public ExecutionData getExecutionData(String executionId) {
        return executionStateProxy.getExecution(labId, executionId);
    }

    /**
     * Each non-null listener gets onExecutionFound with the new execution, or onExecutionNotFound
     * when it became null. Null entries are skipped.
     */
    protected void notifyActiveExecution(ExecutionData executionData) {

        if(isActiveExecutionChanged(executionData)) {
            ExecutionData activeExecutionBefore = activeExecution;
            activeExecution = executionData;
            LOG.info("activeExecution value changed: new value={}, previous value={}, listeners:[{}]",
                    activeExecution, activeExecutionBefore,
                    activeExecutionListeners.stream().map(c -> c.getClass().getName()).collect(Collectors.toList()));
            for (ActiveExecutionListener listener: activeExecutionListeners) {
                if(listener != null) {
                    if(activeExecution != null) {
                        listener.onExecutionFound(activeExecution);
                    }
                    else {
                        listener.onExecutionNotFound();
                    }
                }
            }
        }
    }

    /**
     * Updates hasActiveExecution as a side effect, so it must run exactly once per query result.
     * Because && binds tighter than ||, equals is only checked when an execution existed before
     * and exists now. Tracing null, A, A, B, null: change, change, no change, change, change.
     */
    private boolean isActiveExecutionChanged(ExecutionData executionData) {

        Boolean hasActiveExecutionBefore = hasActiveExecution;
        hasActiveExecution = executionData != null;

        boolean result = (hasActiveExecutionBefore == null) || (hasActiveExecution != hasActiveExecutionBefore) ||
                hasActiveExecutionBefore && !activeExecution.equals(executionData);
        return result;
    }

}
