package app.ui.fragment;

import android.content.DialogInterface;

public class AboutCloseListener implements DialogInterface.OnClickListener {
    public SettingFragment fragment;

    public AboutCloseListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
