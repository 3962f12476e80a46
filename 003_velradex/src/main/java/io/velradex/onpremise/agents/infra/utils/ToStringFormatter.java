/*
 * Renders collections, maps, properties and printer output as multi-line text for logging, one
 * numbered entry per line in the form "[  1] value" or "[  1] key: value", with "empty" when there
 * is nothing to show. Most renderers build their text inside a ToStringMethod handed to
 * safeToString, which turns an OutOfMemoryError into a short error string instead of letting it
 * escape. Collections can be capped at a maximum number of entries, with a truncation marker
 * replacing the rest, or serialized to JSON first with numbering that starts at a chosen counter.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.Printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ToStringFormatter {

    public static final String MAX_PRINTED_ENTRIES = "... reached max printed entries, truncated ...";
    public static final String OUT_OF_MEMORY_ERROR = "Failed to convert toString due to out of memory, error: ";
    public static final String EMPTY = "empty";

    /**
     * The counter is right-aligned to width three, so entry 7 prints as "[  7]" and entry 1234
     * widens to "[1234]".
     */
    private static final String CNT_LIST_ENTRY_FROMAT = "[%3s] %s";
    private static final String CNT_KEY_ENTRY_FROMAT = "[%3s] %s: %s";

    public static <T> String toString(Collection<T> collection) {
        // A null collection is counted as size 0, and the renderer prints "empty" for it.
        return toString(collection, 1, collection != null ? collection.size() : 0);
    }

    public static <T> String toString(Collection<T> collection, int printMaxEntries) {
        return toString(collection, 1, printMaxEntries);
    }

    public static String toString(Properties props) {
        StringBuilder buf = new StringBuilder();

        if (props.isEmpty()) {
            buf.append(EMPTY);
        } else {
            buf.append("\n");
            int ctr = 1;

            // Only entries whose key and value are both strings are listed, and these include
            // entries that come from the defaults.
            Set<String> propNames = props.stringPropertyNames();
            for (String key : propNames) {

                buf.append(String.format(CNT_KEY_ENTRY_FROMAT, ctr++, key, props.getProperty(key)));

                // By this point ctr already points at the next entry, so a newline follows every
                // entry but the last; with two properties, ctr is 2 after the first entry
                // (newline) and 3 after the second (none).
                if (ctr <= props.size()) {
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }

    public static <K, V> String toString(Map<K, V> map) {
        return safeToString(new ToStringMethod() {
            @Override
            public String execute() {
                StringBuilder buf = new StringBuilder();

                if (map.isEmpty()) {
                    buf.append(EMPTY);
                } else {
                    buf.append("\n");
                    int ctr = 1;

                    for (K key : map.keySet()) {

                        buf.append(String.format(CNT_KEY_ENTRY_FROMAT, ctr++, key, map.get(key)));

                        if (ctr <= map.size()) {
                            buf.append("\n");
                        }
                    }
                }

                return buf.toString();
            }
        });
    }

    public static <T> String toStringAsJson(Collection<T> collection, int firstCtr) {
        return safeToString(new ToStringMethod() {
            @Override
            public String execute() {
                // The collection must be a List because of this cast. The limit equals its size,
                // so nothing is truncated, and firstCtr only shifts the numbering.
                return ToStringFormatter.toString(toJsonArray((List<T>)collection), firstCtr, collection.size());
            }
        });
    }

    private static <T> List<String> toJsonArray(List<T> objectsArray) {
        List<String> jsonArray = new ArrayList<>();
        for (T item : objectsArray) {
            // fall back to the plain string form when the item cannot be serialized
            try {
                jsonArray.add(JsonObjectMapper.toJson(item));
            } catch (Exception e) {
                jsonArray.add(item.toString());
            }
        }
        return jsonArray;
    }

    private static <T> String toString(Collection<T> collection, int shiftedFirstCtr, int printMaxEntries) {
        return safeToString(new ToStringMethod() {
            @Override
            public String execute() {
                StringBuilder buf = new StringBuilder();
                if (collection != null && !collection.isEmpty()) {
                    buf.append("\n");
                    int ctr = shiftedFirstCtr;
                    for (T e  : collection) {

                        // Stops once printMaxEntries entries are printed. With five items, a limit
                        // of 2 and a start of 1, entries 1 and 2 print, then ctr is 3, which
                        // reaches 2 + 1, so the marker is appended. A limit of 0 prints only the
                        // marker.
                        if (ctr >= printMaxEntries + shiftedFirstCtr) {
                            buf.append(MAX_PRINTED_ENTRIES);
                            break;
                        }

                        buf.append(String.format(CNT_LIST_ENTRY_FROMAT, ctr++, e));

                        // The check uses the full size, not the limit, so a truncated list still
                        // gets a newline before the marker.
                        if (ctr < collection.size() + shiftedFirstCtr) {
                            buf.append("\n");
                        }

                    }
                } else {
                    buf.append(EMPTY);
                }

                return buf.toString();
            }
        });

    }

    public static <T> String toString(Printer<T> printer, T value) {
        return safeToString(new ToStringMethod() {
            @Override
            public String execute() {
                // A null printer yields an empty string rather than an error.
                if (printer != null) {
                    return printer.toString(value);
                }
                return "";
            }
        });
    }

    /**
     * Only OutOfMemoryError is caught; any other exception from the method reaches the caller.
     */
    private static String safeToString(ToStringMethod method) {
        try {
           return method.execute();
        } catch (OutOfMemoryError e) {
            return OUT_OF_MEMORY_ERROR + e.toString();
        }
    }

    /**
     * Defers building the text so that safeToString can wrap the whole construction, not just its
     * result.
     */
    private interface ToStringMethod {
        String execute();
    }
}
