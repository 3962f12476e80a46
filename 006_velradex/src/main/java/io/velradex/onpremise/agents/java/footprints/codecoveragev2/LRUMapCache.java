/*
 * Bounded map that evicts the least recently referred key once capacity is reached. refer and
 * setCapacity keep the key order in a deque, newest at the head, next to a concurrent map of
 * Optional-wrapped values. get and getMap read only the map and don't take the lock. A null value
 * is stored as empty, so get can't tell it apart from an absent key.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LRUMapCache<K, V> {

    private final Deque<K> deque = new LinkedList<>();
    private final ConcurrentMap<K, Optional<V>> map;
    private int capacity;

    public LRUMapCache(int capacity) {
        this.map = new ConcurrentHashMap<>(capacity);
        this.capacity = capacity;
    }

    /**
     * Null keys are ignored. The deque is a plain LinkedList, so refer and setCapacity share the
     * cache's lock.
     */
    public synchronized void refer(K key, V value) {
        if (key == null) {
            return;
        }

        if (!map.containsKey(key)) {
            // Eviction happens only for a new key; with capacity 2 and keys a then b referred,
            // referring c drops a from the tail.
            if (deque.size() == capacity) {
                K last = deque.removeLast();
                map.remove(last);
            }
        } else {
            deque.remove(key);
        }

        deque.push(key);
        map.put(key, Optional.ofNullable(value));
    }

    /**
     * A smaller capacity evicts the least recent keys at once.
     */
    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        while (deque.size() > capacity) {
            map.remove(deque.removeLast());
        }
    }

    public V get(K key) {
        if (key == null) {
            return null;
        }
        Optional<V> value = map.get(key);
        if (value != null) {
            return value.orElse(null);
        }
        return null;
    }

    public Map<K, V> getMap() {
        // Copies into a HashMap, which unlike ConcurrentHashMap accepts the null values that stand
        // for empty entries.
        Map hashMap = new HashMap<>();
        // this will safe coping
        map.forEach((k, v) -> hashMap.put(k, v != null ? v.orElse(null) : null));
        return hashMap;
    }

}
