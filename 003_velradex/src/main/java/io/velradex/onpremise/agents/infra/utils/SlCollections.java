/*
 * Factory helpers that build and fill lists, sets and maps from varargs, either mutable or wrapped
 * as unmodifiable views. Every builder creates a new backing collection and fills it through the
 * shared fillCollection and addToCollection helpers. Their allowNullValues flag decides whether
 * null elements are kept. MapBuilder offers the same null-skipping choice for maps and writes
 * straight into the map it is given.
 */
package io.velradex.onpremise.agents.infra.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class SlCollections {

    @SafeVarargs
    public static <T> List<T> newArrayList(T... elements) {
        // Presizes the list to the number of arguments; nulls are kept.
        return fillCollection(new ArrayList<>(elements.length), elements);
    }

    @SafeVarargs
    public static <T> Set<T> newHashSet(T... elements) {
        return fillCollection(new HashSet<>(elements.length), elements);
    }

    @SafeVarargs
    public static <T> Set<T> newTreeSet(T... elements) {
        // Nulls are dropped here because a TreeSet using natural ordering rejects them; the
        // elements must be mutually comparable.
        return fillCollection(new TreeSet<>(), false, elements);
    }

    @SafeVarargs
    public static <T> Set<T> unmodifiableSet(T... elements) {
        // The view wraps a fresh set that only this method holds, so the set cannot change
        // afterwards.
        return Collections.unmodifiableSet(newHashSet(elements));
    }

    @SafeVarargs
    public static <T> List<T> unmodifiableList(T... elements) {
        return Collections.unmodifiableList(newArrayList(elements));
    }

    @SafeVarargs
    public static <T> List<T> unmodifiableList(Collection<T>... collections) {
        // Concatenates the collections in argument order, and size adds up their sizes first so
        // the list is allocated once. Example: [a, b] and [c] give [a, b, c] in a list presized to
        // 3.
        return Collections.unmodifiableList(fillCollectionByCollections(new ArrayList<>(size(collections)), true, collections));
    }

    @SafeVarargs
    public static <K, V> Map<K, V> unmodifiableHashMap(Map.Entry<K, V>... entries) {
        HashMap<K, V> hashMap = new HashMap<>();
        // Later entries with an equal key overwrite earlier ones.
        for (Map.Entry<K, V> entry : entries) {
            hashMap.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(hashMap);
    }

    public static <K, V> MapBuilder<K, V> newMapBuilder(Map<K, V> map) {
        return new MapBuilder<K, V>(map);
    }

    public static <K, V> MapBuilder<K, V> newHashMapBuilder() {
        return newMapBuilder(SlCollections.<K, V>newHashMap());
    }

    public static <K, V> MapBuilder<K, V> newHashMapBuilder(K key, V value) {
        return SlCollections.<K, V>newHashMapBuilder().put(key, value);
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newHashMap(K key, V value) {
        // Builders start with allowNullValues set to true, so a null value is stored under the
        // key.
        return SlCollections.<K, V>newHashMapBuilder(key, value).map();
    }

    public static class MapBuilder<K, V> {

        /**
         * The caller's map is used directly, not copied: every put writes into it, and map()
         * returns that same instance.
         */
        private final Map<K, V> map;
        private boolean allowNullValues = true;

        public MapBuilder(Map<K, V> map) {
            this.map = map;
        }

        /**
         * Affects only later puts; values already stored are kept.
         */
        public MapBuilder<K, V> allowNullValues(boolean allowNullValues) {
            this.allowNullValues = allowNullValues;
            return this;
        }

        public MapBuilder<K, V> put(K key, V value) {
            // With nulls disallowed, a null value is skipped silently and any existing entry for
            // the key stays unchanged.
            if (!allowNullValues && value == null) {
                return this;
            }
            map.put(key, value);
            return this;
        }

        public Map<K, V> map() {
            return map;
        }
    }

    private static <T> void addToCollection(Collection<T> resultCollection, boolean allowNullValues, T element) {
        if (!allowNullValues && element == null) {
            return;
        }
        resultCollection.add(element);
    }

    private static <T> void addToCollection(Collection<T> resultCollection, boolean allowNullValues, Collection<T> collection) {
        for (T element : collection) {
            addToCollection(resultCollection, allowNullValues, element);
        }
    }

    @SafeVarargs
    private static <C extends Collection<T>, T> C fillCollection(C collection, boolean allowNullValues, T... elements) {
        for (T element : elements) {
            addToCollection(collection, allowNullValues, element);
        }
        return collection;
    }

    @SafeVarargs
    private static <C extends Collection<T>, T> C fillCollection(C collection, T... elements) {
        return fillCollection(collection, true, elements);
    }

    @SafeVarargs
    private static <C extends Collection<T>, T> C fillCollectionByCollections(C resultCollection, boolean allowNullValues, Collection<T>... collections) {
        for (Collection<T> collection : collections) {
            addToCollection(resultCollection, allowNullValues, collection);
        }
        return resultCollection;
    }

    @SafeVarargs
    private static <T> int size(Collection<T>... collections) {
        int result = 0;
        for (Collection<T> collection : collections) {
            result += collection.size();
        }
        return result;
    }

}
