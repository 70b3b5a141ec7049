/*
 * Two shared LRU maps capped at 100 and 1000 entries; clearing data replaces smallCache.
 */
package app.data;

import app.util.LruCache;

public class CacheStore {
    public static LruCache<String, Object> smallCache = new LruCache<>(100);
    public static LruCache<String, Object> largeCache = new LruCache<>(1000);
}
