package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EntityCollectionDataEvent;
import io.velradex.onpremise.agents.tests.IgnoredTest;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Tests the customer marked as ignored (e.g. @Ignore, a Karate @ignore tag). The no-arg
 * constructor starts with an empty mutable set, so aggregation can add to it.
 */
public class TestsIgnoredByCustomerEvent extends EntityCollectionDataEvent<IgnoredTest> {

    public TestsIgnoredByCustomerEvent() {
        // The time is taken when the aggregate is created. The set is mutable, so the aggregator
        // can add to it.
        super(TestListenerEventTypes.TESTS_IGNORED_BY_CUSTOMER, new HashSet<>(), System.currentTimeMillis());
    }

    public TestsIgnoredByCustomerEvent(Collection<IgnoredTest> ignoredTests, long currentTimeMs) {
        super(TestListenerEventTypes.TESTS_IGNORED_BY_CUSTOMER, ignoredTests, currentTimeMs);
    }

    public TestsIgnoredByCustomerEvent(IgnoredTest ignoredTest, long currentTimeMs) {
        // Collections.singleton is immutable, so this form suits single reports, not aggregates.
        this(Collections.singleton(ignoredTest), currentTimeMs);
    }
}
