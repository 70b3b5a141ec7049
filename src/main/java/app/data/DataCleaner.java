/*
 * Deletes everything under the app's cache directory, depth-first, and keeps the directory itself.
 */
package app.data;

import java.io.File;

import org.sopcast.android.SopCast;

public class DataCleaner {

    // empties the app's cache folder
    public static void clean() {
        delete(SopCast.appContext.getCacheDir());
    }

    /**
     * Children go before their parent so each folder is empty when file.delete() runs; listFiles
     * gives null for a plain file, which ends the recursion.
     */
    static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
                file.delete();
            }
        }
    }
}
