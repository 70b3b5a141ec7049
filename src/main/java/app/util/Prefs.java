/*
 * Wraps one private SharedPreferences file in static calls, and also carries serverTimeOffset.
 * init must run before any other call, because prefs stays null until then; the activity calls
 * init first in onCreate.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static SharedPreferences prefs;
    // the server's clock less this device's, in milliseconds
    public static long serverTimeOffset = 0;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    // the stored value, or def where no value of def's type is stored under key
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        // Reading through getAll() means a value of another type never throws: get(key, 0) on a
        // stored String returns 0.
        Object value = prefs.getAll().get(key);
        // def must not be null, since its class decides the accepted type.
        return def.getClass().isInstance(value) ? (T) value : def;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only Integer and Boolean get typed puts. Every other value is cast to String, so a Long
        // or Float would throw ClassCastException.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, but the in-memory map that get reads changes at
        // once.
        editor.apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public static void clear() {
        prefs.edit().clear().apply();
    }
}
