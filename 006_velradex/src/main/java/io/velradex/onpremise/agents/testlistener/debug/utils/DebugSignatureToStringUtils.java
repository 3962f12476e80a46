/*
 * Turns arbitrary objects into readable debug strings by converting them with Jackson's
 * ObjectMapper into an insertion-ordered map of their properties. The one-argument form prints
 * that map with its own toString. The separator form joins key=value pairs through mapToString.
 * The list variants apply either form to each element of a collection.
 */
package io.velradex.onpremise.agents.testlistener.debug.utils;

import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class DebugSignatureToStringUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static <T> String asString(T object) {
        // LinkedHashMap.toString wraps the entries in braces and separates them with ", ", giving
        // for example "{id=7, name=run}".
        return OBJECT_MAPPER.convertValue(object, LinkedHashMap.class).toString();
    }

    public static <T> String asString(T object, String separator) {
        LinkedHashMap<?, ?> linkedHashMap = OBJECT_MAPPER.convertValue(object, LinkedHashMap.class);
        return mapToString(linkedHashMap, separator);
    }

    public static <T> List<String> asStringList(Collection<T> collection, String objectFieldSeparator) {
        return collection.stream().map(o -> asString(o, objectFieldSeparator)).collect(Collectors.toList());
    }

    public static <T> List<String> asStringList(Collection<T> collection) {
        return collection.stream().map(DebugSignatureToStringUtils::asString).collect(Collectors.toList());
    }

    /**
     * Joins entries in map iteration order. An empty map gives "".
     */
    private static String mapToString(Map<?, ?> map, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        int cnt = 0;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
            cnt++;
            // Adds the separator only between entries. For {a=1, b=2} with "|", cnt 1 < 2 appends
            // "|" and cnt 2 does not, giving "a=1|b=2".
            if (cnt < map.size()) stringBuilder.append(separator);
        }
        return stringBuilder.toString();
    }

    private DebugSignatureToStringUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
