package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.aggregators.CommonDataEventsAggregator;

import java.util.ArrayList;

/**
 * Sends the ignored tests reported since the last batch as one event, each test once.
 */
public class TestsIgnoredByCustomerAggregator extends CommonDataEventsAggregator<TestsIgnoredByCustomerEvent, TestsIgnoredByCustomerEvent> {

    public TestsIgnoredByCustomerAggregator() {
        // Adds every event's tests to the aggregate's set, so a test reported several times is
        // sent once, by IgnoredTest equality.
        super(TestsIgnoredByCustomerEvent.class, new ArrayList<>(), TestsIgnoredByCustomerEvent::new,
                (events, aggregated) -> events.forEach(event -> aggregated.getData().addAll(event.getData())));
    }
}
