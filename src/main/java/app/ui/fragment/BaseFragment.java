/*
 * Subclasses override onKey and return true only for the keys they consume.
 */
package app.ui.fragment;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

// The pages' base: a key that a page does not handle goes on unhandled.
public class BaseFragment extends Fragment {

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
