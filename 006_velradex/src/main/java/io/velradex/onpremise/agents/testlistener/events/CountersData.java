package io.velradex.onpremise.agents.testlistener.events;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Running counts of test starts and ends in this JVM; each event carries a snapshot (clone).
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class CountersData implements Cloneable {

    private int testStart;
    private int testEnd;

    /**
     * Synchronized so that starts counted from parallel test threads are not lost.
     */
    public synchronized void incrementTestStart() {
        testStart++;
    }

    public synchronized void incrementTestEnd() {
        testEnd++;
    }

    @Override
    public synchronized CountersData clone() {
        return new CountersData(testStart, testEnd);
    }

    @Override
    public String toString() {
        return "CountersData{testStart=" + testStart + ", testEnd=" + testEnd + '}';
    }
}
