/*
 * Turns the found and not-found callbacks of an ActiveExecutionTracker into open, change and close
 * notifications, keeping the one execution currently known in currentExecutionData. start
 * registers a listener bound to onExecutionFound and onExecutionNotFound, then starts the tracker.
 * Each callback compares the reported execution with the current one to pick a transition. The
 * chosen transition notifies the registered ExecutionStateListeners; opens and changes also
 * publish an internal event.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.internal.ExecutionChangedEvent;
import io.velradex.onpremise.agents.events.internal.ExecutionOpenedEvent;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ExecutionStateTracker implements Startable, Stoppable {

    private static final Logger LOGGER = LogFactory.getLogger(ExecutionStateTracker.class);

    private final ActiveExecutionTracker activeExecutionTracker;
    /**
     * Null means no execution is open. It is set on open, replaced after a change has been
     * reported, and cleared after a close.
     */
    private ExecutionData currentExecutionData;

    /**
     * Listeners are called in the order they were added, once for each transition.
     */
    private final List<ExecutionStateListener> executionStateListeners = new ArrayList<>();
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;

    public ExecutionStateTracker(ActiveExecutionTracker activeExecutionTracker,
                                 AgentInternalEventsNotifier agentInternalEventsNotifier)
    {
        this.activeExecutionTracker = activeExecutionTracker;
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    public void start()
    {
        // The listener is registered before start so that results from the tracker's first run
        // reach this class.
        activeExecutionTracker.addListener(
                new ExecutionStateTrackerActiveExecutionListener(this::onExecutionFound, this::onExecutionNotFound));

        activeExecutionTracker.start();
    }

    @Override
    public void stop() {
        activeExecutionTracker.shutDown();
    }

    public void addExecutionStateListener(ExecutionStateListener executionStateListener)
    {
        this.executionStateListeners.add(executionStateListener);
    }

    private boolean hasCurrentExecution()
    {
        return (currentExecutionData != null);
    }

    void onExecutionOpened(ExecutionData executionData)
    {
        LOGGER.info("An execution {} opened", executionData);

        AgentLifeCycle.notifyAnonymousExecutionEvent(true, executionData);

        // Set before the listeners run, so a listener that queries this tracker during
        // onExecutionOpened already sees the new execution.
        currentExecutionData = executionData;

        executionStateListeners.forEach(l -> l.onExecutionOpened(executionData));

        agentInternalEventsNotifier.notifyListeners(new ExecutionOpenedEvent(executionData));
    }

    void onExecutionChanged(ExecutionData newExecutionData)
    {
        LOGGER.info("Existing execution state changed - current:{}, new:{}", currentExecutionData, newExecutionData);

        // currentExecutionData still holds the old value here, so listeners and the internal event
        // both receive the old and new pair. It is replaced only afterwards.
        executionStateListeners.forEach(l -> l.onExecutionChanged(currentExecutionData, newExecutionData));

        agentInternalEventsNotifier.notifyListeners(new ExecutionChangedEvent(currentExecutionData, newExecutionData));

        currentExecutionData = newExecutionData;
    }

    void onExecutionClosed(ExecutionData executionData)
    {
        LOGGER.info("An execution {} closed", executionData);

        AgentLifeCycle.notifyAnonymousExecutionEvent(false, executionData);

        executionStateListeners.forEach(l -> l.onExecutionClosed(executionData));

        // Cleared after the listeners run, so the next found execution is treated as a fresh open.
        currentExecutionData = null;
    }

    private void onExecutionFound(ExecutionData executionData) {

        // With no current execution, a pending-delete execution is ignored rather than opened. For
        // example, if the first lookup returns a pending-delete execution, nothing is notified and
        // the current execution stays null.
        if (!hasCurrentExecution()) {
            if (!executionData.isPendingDelete()) {
                onExecutionOpened(executionData);
            }
        }
        else {
            // A tracked execution that comes back pending delete is reported as closed, and
            // currentExecutionData is cleared.
            if (executionData.isPendingDelete()) {
                onExecutionClosed(executionData);
            }
            else {
                // Unchanged state produces no notification, so repeated lookups of the same
                // execution stay silent.
                if (!currentExecutionData.isStateEqual(executionData)) {
                    onExecutionChanged(executionData);
                }
            }
        }
    }

    private void onExecutionNotFound() {
        if (hasCurrentExecution()) {
            // Nothing was found, so the last known execution data is what gets reported as closed.
            onExecutionClosed(currentExecutionData);
        }
    }

    /**
     * Adapts the two method references into the listener type that ActiveExecutionTracker accepts.
     */
    private static class ExecutionStateTrackerActiveExecutionListener extends ActiveExecutionListener.FunctionalActiveExecutionListener {
        public ExecutionStateTrackerActiveExecutionListener(Consumer<ExecutionData> onExecutionFoundFunc, Runnable onExecutionNotFoundFunc) {
            super(onExecutionFoundFunc, onExecutionNotFoundFunc);
        }
    }
}
