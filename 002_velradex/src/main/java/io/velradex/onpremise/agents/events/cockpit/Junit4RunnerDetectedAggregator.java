package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.aggregators.CommonDataEventsAggregator;

import java.util.ArrayList;

/**
 * Sends the JUnit 4 runners detected since the last batch as one event, each runner once.
 */
public class Junit4RunnerDetectedAggregator extends CommonDataEventsAggregator<Junit4RunnerDetectedEvent, Junit4RunnerDetectedEvent> {

    public Junit4RunnerDetectedAggregator() {
        // Adds every event's runners to the aggregate's set, so a runner reported many times is
        // sent once.
        super(Junit4RunnerDetectedEvent.class, new ArrayList<>(), Junit4RunnerDetectedEvent::new,
                (events, aggregated) -> events.forEach(event -> aggregated.getData().addAll(event.getData())));
    }
}
