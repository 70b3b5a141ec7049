// Stand-in for a library's colour getter under the short name that the login code calls:
// hands on to androidx ContextCompat.getColor.
package a.g.b;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a {

    public static int a(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
