/*
 * Access order, set by the third super argument being true, makes get() count as a use.
 * removeEldestEntry then runs after each put.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

// A map of at most maxSize entries: the least recently used one goes first.
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    public final int maxSize;

    public LruCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With maxSize 1, a second distinct key makes size 2, so the least recently used entry is
        // dropped.
        return size() > maxSize;
    }
}
