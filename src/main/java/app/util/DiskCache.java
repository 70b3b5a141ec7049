/*
 * Entries stay in memory until save() serializes the whole map and replaces the file. Every value
 * must be Serializable, or save() fails.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

// Values kept with the time they expire at (key -> {value, expiry in ms}), written to one file by save().
public class DiskCache {
    public final File file;
    public final HashMap<String, Object[]> entries = new HashMap<>();

    public DiskCache(File file) {
        this.file = file;
    }

    public void put(String key, Object value, long seconds) {
        // Expiry is absolute: 60 seconds put at time t stores t + 60000. A duplicate key replaces
        // the old pair.
        entries.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000});
    }

    public void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(entries);
        } catch (IOException e) {
            // Wrapping the exception spares callers a checked exception, but a write failure, such
            // as a value that is not serializable, still propagates.
            throw new UncheckedIOException(e);
        }
    }
}
