package io.velradex.onpremise.agents.infra.utils;

import lombok.experimental.UtilityClass;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
@UtilityClass
public class Precondition {

    /**
     * A null reference throws IllegalArgumentException, not NullPointerException.
     */
    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Fails for a null or empty array.
     */
    public static void checkArrayNotEmpty(Object[] array, String message) {
        if (array == null || array.length == 0) {
            throw new IllegalArgumentException(message);
        }
    }
}
