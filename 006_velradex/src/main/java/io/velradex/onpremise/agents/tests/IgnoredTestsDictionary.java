package io.velradex.onpremise.agents.tests;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All tests reported as ignored by the customer during this run, each once, with the (server
 * synced) time it was first seen; reported again in one event at shutdown.
 */
public class IgnoredTestsDictionary {

    private static final Logger LOG = LogFactory.getLogger(IgnoredTestsDictionary.class);

    private final TimeClockDispatcher timeClockDispatcher;
    /**
     * Concurrent because adds may come from several threads. A null test in the added collection
     * throws, since this map takes no null keys.
     */
    private final Map<IgnoredTest, Long> firstSeen = new ConcurrentHashMap<>();

    public IgnoredTestsDictionary(TimeClockDispatcher timeClockDispatcher) {
        this.timeClockDispatcher = timeClockDispatcher;
    }

    public void add(Collection<IgnoredTest> ignoredTests) {
        for (IgnoredTest ignoredTest : ignoredTests) {
            // putIfAbsent keeps the first time seen. The clock is still read for tests already
            // present, and those are neither logged nor re-timed.
            if (firstSeen.putIfAbsent(ignoredTest, timeClockDispatcher.getTimeClock()) == null) {
                LOG.debug("Test ignored by customer: {}", ignoredTest);
            }
        }
    }

    public Collection<IgnoredTest> getAllTestsIgnoredByCustomer() {
        // A snapshot copy in no set order. Later adds do not change it, and the times are not part
        // of it.
        return new ArrayList<>(firstSeen.keySet());
    }
}
