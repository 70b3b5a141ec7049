/*
 * Keeps a 100-entry session cache; reset() nulls the field, which the clear-data test checks.
 */
package app.data;

import app.util.LruCache;

public class AppReset {
    public static LruCache<String, Object> sessionCache = new LruCache<>(100);

    // drops what the session has cached
    public static void reset() {
        sessionCache = null;
    }
}
