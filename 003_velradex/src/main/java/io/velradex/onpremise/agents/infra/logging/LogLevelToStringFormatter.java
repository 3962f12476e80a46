/*
 * Each conversion first asks LogFactory whether the given level is enabled and returns an empty
 * string if not. This skips the string building for messages that would be suppressed anyway, and
 * otherwise delegates unchanged to ToStringFormatter.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Using the ToStringFormatter, this class adds validation - to create strings only when logger enabled.
 */
public class LogLevelToStringFormatter {
    /**
     * An empty result only means the level is off; callers cannot tell it apart from an empty
     * rendering.
     */
    public static <T> String toString(Level level, Printer<T> printer, T value) {
        if (!LogFactory.isLogEnabled(level)) {
            return "";
        }

        return ToStringFormatter.toString(printer, value);
    }

    public static <T> String toString(final Level level, Collection<T> collection) {
        if (!LogFactory.isLogEnabled(level)) {
            return "";
        }

        return ToStringFormatter.toString(collection);
    }

    public static <T> String toString(final Level level, Collection<T> collection, int printMaxEntries) {
        if (!LogFactory.isLogEnabled(level)) {
            return "";
        }

        return ToStringFormatter.toString(collection, printMaxEntries);
    }

    public static <K, V> String toString(final Level level, Map<K, V> map) {
        if (!LogFactory.isLogEnabled(level)) {
            return "";
        }

        return ToStringFormatter.toString(map);
    }

    /**
     * firstCtr is the number given to the first entry and is passed through unchanged; JsonLogger
     * passes fromIndex + 1 so numbering continues across chunks.
     */
    public static <T> String toStringAsJson(final Level level, List<T> collection, int firstCtr) {
        if (!LogFactory.isLogEnabled(level)) {
            return "";
        }

        return ToStringFormatter.toStringAsJson(collection, firstCtr);
    }

}
