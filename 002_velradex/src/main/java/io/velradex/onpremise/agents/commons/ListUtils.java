package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.functions.SingleFunction;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * @return the items the predicate returns true for, in their order
     */
    public static <T> List<T> where(T[] items, SingleFunction<T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            // A null result from the predicate counts as false instead of failing on unboxing.
            if (Boolean.TRUE.equals(predicate.execute(item))) {
                result.add(item);
            }
        }
        return result;
    }
}
