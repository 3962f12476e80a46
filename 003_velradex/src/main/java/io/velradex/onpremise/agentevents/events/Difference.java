package io.velradex.onpremise.agentevents.events;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One differing field: its name, this side's value and the other side's value.
 */
@Data
@AllArgsConstructor
public class Difference<V> {
    private String fieldName;
    private V value;
    private V otherValue;

    /**
     * Same as the constructor: value is this side, otherValue the compared side.
     */
    public static <V> Difference<V> create(String fieldName, V value, V otherValue) {
        return new Difference<>(fieldName, value, otherValue);
    }
}
