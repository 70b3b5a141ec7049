/*
 * Starts downloading the release that UpdateChecker last fetched. The dialog is passed on to the
 * download rather than dismissed here.
 */
package app.ui.fragment;

import android.content.DialogInterface;

import app.data.UpdateChecker;
import app.widget.dialog.AlertDialogBuilder;

public class UpdateNowListener implements DialogInterface.OnClickListener {
    public SettingFragment fragment;
    public AlertDialogBuilder dialogBuilder;

    public UpdateNowListener(SettingFragment fragment, AlertDialogBuilder dialogBuilder) {
        this.fragment = fragment;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // updateInfo is read when the button is clicked, not when the dialog was built.
        SettingFragment.startDownload(fragment, UpdateChecker.updateInfo.release.url, dialogBuilder, dialog);
    }
}
