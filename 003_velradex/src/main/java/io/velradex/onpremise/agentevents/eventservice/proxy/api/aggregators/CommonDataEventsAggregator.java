/*
 * Collects events of one exact runtime class and merges them into a single aggregated event when
 * asked. addEvent buffers matching events in the collection the subclass supplies. aggregate
 * copies that buffer, sorts the copy by timestamp and empties the buffer. It then asks the
 * supplier for a fresh result and lets the consumer fill it, before the AgentEventAggregator
 * helper updates the result's timestamp from the sorted events. The buffer is the only mutable
 * state, shared by addEvent and aggregate.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.aggregators;

import io.velradex.onpremise.agentevents.engine.AgentEventAggregator;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class CommonDataEventsAggregator<T extends AgentEvent, R extends AgentEvent> implements AgentEventAggregator<T, R> {

    private final Class<T> eventClass;
    private final Collection<T> agentEvents;
    private final Supplier<R> aggregatedEventProvider;
    private final BiConsumer<Collection<T>, R> aggregationConsumer;

    protected CommonDataEventsAggregator(Class<T> eventClass,
                                         Collection<T> agentEvents,
                                         final Supplier<R> aggregatedEventProvider,
                                         final BiConsumer<Collection<T>, R> aggregationConsumer
    ) {
        this.eventClass = eventClass;
        this.agentEvents = agentEvents;
        this.aggregatedEventProvider = aggregatedEventProvider;
        this.aggregationConsumer = aggregationConsumer;
    }

    @Override
    public Class<T> getAgentEventClass() {
        return this.eventClass;
    }

    @Override
    public boolean addEvent(T agentEvent) {
        // Matching is by exact class equality, so a subclass of eventClass is rejected and false
        // is returned without buffering it.
        if (this.eventClass.equals(agentEvent.getClass())) {
            agentEvents.add(agentEvent);
            return true;
        }

        return false;
    }

    @Override
    public List<R> aggregate() {
        // When aggregating the adept events will be removed from the provided collection.
        // The order of events in which the aggregated data will be collected  is not guaranteed to be
        // the same order of events adding/removing by a producer.
        if (agentEvents.isEmpty()) {
            // An empty buffer yields an empty list, and no aggregated event is created from the
            // supplier.
            return Collections.emptyList();
        }

        // A new result object is taken on every non-empty call, so results from earlier calls are
        // not reused.
        R aggregatedAgentEvent = aggregatedEventProvider.get();
        Comparator<T> comparator = Comparator.comparing(AgentEvent::getUtcTimestamp_ms);
        // The copy is taken before clear so the consumer still sees the events after the buffer is
        // emptied; with timestamps 30, 10, 20 the consumer receives them as 10, 20, 30.
        List<T> agentEventsToAggregate = new ArrayList<>(this.agentEvents);
        agentEventsToAggregate.sort(comparator);
        agentEvents.clear();

        // The consumer decides how the events end up in the result; this class only guarantees
        // ascending timestamp order.
        aggregationConsumer.accept(agentEventsToAggregate, aggregatedAgentEvent);

        AgentEventAggregator.updateAggregatedAgentEventTimestamp(agentEventsToAggregate, aggregatedAgentEvent);

        return Collections.singletonList(aggregatedAgentEvent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommonDataEventsAggregator<?, ?> that = (CommonDataEventsAggregator<?, ?>) o;
        // Equality depends only on the event class, so two aggregators for the same class are
        // equal whatever their buffers hold.
        return Objects.equals(eventClass, that.eventClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventClass);
    }
}
