package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringCollectionDataEvent;

import java.util.Collections;
import java.util.HashSet;

/**
 * Class names of the JUnit 4 runners seen running tests. The no-arg constructor starts with an
 * empty mutable set, so aggregation can add to it.
 */
public class Junit4RunnerDetectedEvent extends StringCollectionDataEvent {

    public Junit4RunnerDetectedEvent() {
        // Starts with a mutable set, unlike the singleton below; the aggregator adds to it.
        super(TestListenerEventTypes.JUNIT4_RUNNER_DETECTED, new HashSet<>());
    }

    public Junit4RunnerDetectedEvent(String runnerClassName, long currentTimeMs) {
        // Collections.singleton is immutable, so this event cannot serve as an aggregate.
        super(TestListenerEventTypes.JUNIT4_RUNNER_DETECTED, Collections.singleton(runnerClassName), currentTimeMs);
    }
}
