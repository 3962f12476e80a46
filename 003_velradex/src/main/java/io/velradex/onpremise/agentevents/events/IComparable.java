package io.velradex.onpremise.agentevents.events;

/**
 * Field-by-field comparison of two objects, reporting each field that differs.
 */
public interface IComparable<T, V> {
    /**
     * T is the type compared against. V is the type of the reported values.
     */
    CompareResult<V> compare(T other);
}
