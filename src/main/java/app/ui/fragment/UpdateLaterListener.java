/*
 * Dismisses whatever dialog it is attached to; AboutCloseListener reuses this for the about-us
 * Close button.
 */
package app.ui.fragment;

import android.content.DialogInterface;

public class UpdateLaterListener implements DialogInterface.OnClickListener {
    public SettingFragment fragment;

    public UpdateLaterListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
