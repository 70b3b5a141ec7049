// Stand-in for OkGo's response cache (not served): an in-memory map, emptied by clear().
package com.lzy.okgo.db;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries here last only as long as the process, unlike OkGo's CacheManager, which keeps its cache
 * in a database.
 */
public class CacheManager extends ConcurrentHashMap<String, Object> {

    public static CacheManager getInstance() {
        return CacheManagerHolder.instance;
    }

    public static class CacheManagerHolder {
        public static final CacheManager instance = new CacheManager();
    }
}
