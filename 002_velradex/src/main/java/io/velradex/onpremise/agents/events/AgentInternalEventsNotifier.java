/*
 * Delivers internal agent events to listeners registered against the event's exact runtime class,
 * using two separate registries. Consumer listeners receive the event object, while action
 * listeners are only triggered and get no argument. For each event, every consumer listener for
 * its class runs before any action listener, each group in registration order.
 */
package io.velradex.onpremise.agents.events;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.velradex.dependencies.org.slf4j.Logger;

public class AgentInternalEventsNotifier {

    private static final Logger LOG = LogFactory.getLogger(AgentInternalEventsNotifier.class);

    /**
     * Keyed by the concrete event class; a class gets its list on first registration, and a
     * listener added twice is called twice.
     */
    private final ConcurrentMap<Class<? extends AgentInternalEvent>, List<AgentInternalEventListener>> consumerListenersMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<Class<? extends AgentInternalEvent>, List<AgentInternalEventActionListener>> actionListenersMap = new ConcurrentHashMap<>();

    public <T extends AgentInternalEvent> void addListener(Class<T> eventType, AgentInternalEventListener<T> listener) {
        // A null type or null listener is dropped without any error.
        if (eventType == null || listener == null) return;
        // Lists are copy-on-write, so registering while a notification iterates the same list
        // is safe.
        consumerListenersMap.computeIfAbsent(eventType, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public <T extends AgentInternalEvent> void addActionListener(Class<T> eventType, AgentInternalEventActionListener listener) {
        if (eventType == null || listener == null) return;
        actionListenersMap.computeIfAbsent(eventType, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void notifyListeners(AgentInternalEvent agentInternalEvent) {
        if (agentInternalEvent == null) return;

        LOG.trace("notify listeners about " + agentInternalEvent);
        // Listeners run on the caller's thread; an exception thrown by one propagates out and
        // skips the remaining listeners, including all action listeners.
        notifyConsumerListeners(agentInternalEvent);
        notifyActionListeners(agentInternalEvent);
    }

    public void notifyListeners(AgentInternalEvent... agentInternalEvents) {
        // A null array is ignored, and null elements inside it are skipped by the single-event
        // overload.
        if (agentInternalEvents == null) return;

        for (AgentInternalEvent agentInternalEvent : agentInternalEvents) {
            notifyListeners(agentInternalEvent);
        }
    }

    private void notifyConsumerListeners(AgentInternalEvent agentInternalEvent) {
        // Lookup uses getClass(), so a listener registered for a parent event type is not called
        // for a subclass event.
        consumerListenersMap.getOrDefault(agentInternalEvent.getClass(), Collections.emptyList())
                .forEach(l -> l.handleEvent(agentInternalEvent));
    }

    private void notifyActionListeners(AgentInternalEvent agentInternalEvent) {
        actionListenersMap.getOrDefault(agentInternalEvent.getClass(), Collections.emptyList())
                .forEach(AgentInternalEventActionListener::handleEvent);
    }
}
