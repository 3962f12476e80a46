package io.velradex.onpremise.agentevents.events;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The differences found by a comparison; none means the compared objects are equal.
 */
@Getter
public class CompareResult<V> {
    /**
     * Kept in the order added. The getter returns this live list.
     */
    private final List<Difference<V>> differences = new ArrayList<>();

    public void addDifference(Difference<V> difference) {
        differences.add(difference);
    }
}
