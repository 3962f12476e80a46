/*
 * Counts test starts and ends; the two increments are synchronized, so concurrent callers do not
 * lose counts.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import lombok.Data;

/**
 * How many tests had started and ended.
 */
@Data
public class CountersData {
    private int testStartCount;
    private int testEndCount;

    public synchronized void incrementTestStart() {
        testStartCount++;
    }

    public synchronized void incrementTestEnd() {
        testEndCount++;
    }
}
