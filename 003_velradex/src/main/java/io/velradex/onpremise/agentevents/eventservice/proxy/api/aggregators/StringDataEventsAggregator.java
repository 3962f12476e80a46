/*
 * Specialises the common aggregator so every buffered single-string event is appended to the
 * string collection of one result event. Each instance starts with its own ArrayList buffer. The
 * lambda assumes the result's getData returns a collection that accepts additions.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.aggregators;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringCollectionDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

public class StringDataEventsAggregator<T extends StringDataEvents.StringDataEvent, R extends StringCollectionDataEvent> extends CommonDataEventsAggregator<T, R> {

    public StringDataEventsAggregator(Class<T> eventClass, Supplier<R> aggregatedEventProvider) {
        super(eventClass, new ArrayList<>(), aggregatedEventProvider,
                (ts, r) -> {
                            // Strings are added in the timestamp order set by aggregate,
                            // duplicates and nulls included, after whatever the new result already
                            // holds.
                            Collection<String> data = r.getData();
                            for (T element : ts) {
                                String tData = element.getData();
                                data.add(tData);
                            }
                        });
    }
}
