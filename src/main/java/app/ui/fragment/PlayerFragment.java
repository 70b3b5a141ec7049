/*
 * A static handler on the main looper; messages posted to it from any thread run on the UI thread.
 */
package app.ui.fragment;

import android.os.Handler;
import android.os.Looper;

// The player screen is not part of this code: only its handler, which the settings page tells to reset (what=1).
public class PlayerFragment {
    public static Handler handler = new Handler(Looper.getMainLooper());
}
