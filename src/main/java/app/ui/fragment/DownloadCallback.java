/*
 * Streams the HTTP response body straight into a file through Okio on OkGo's worker thread. On
 * success it dismisses the update dialog and hands the file to SettingFragment.startInstall. The
 * fields are fixed at construction, and only dir, filename, dialog and fragment are read here.
 */
package app.ui.fragment;

import android.content.DialogInterface;

import app.widget.dialog.AlertDialogBuilder;

import com.lzy.okgo.callback.AbsCallback;

import java.io.File;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

// Writes the downloaded release to dir/filename, then has it installed.
public class DownloadCallback extends AbsCallback<File> {
    public SettingFragment fragment;
    public String dir;
    public String filename;
    public String url;
    public DialogInterface dialog;
    public AlertDialogBuilder dialogBuilder;

    public DownloadCallback(SettingFragment fragment, String dir, String filename, String url,
                            DialogInterface dialog, AlertDialogBuilder dialogBuilder) {
        this.fragment = fragment;
        this.dir = dir;
        this.filename = filename;
        this.url = url;
        this.dialog = dialog;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        // An existing file of the same name is overwritten; dir must already exist for the sink to
        // open.
        File file = new File(dir, filename);
        // The try-with-resources close flushes the buffered sink before the file is returned, so
        // the installer never sees a partly written file.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }

    @Override
    public void onSuccess(File file) {
        // The dialog is dismissed first, so it is gone before installation starts.
        dialog.dismiss();
        SettingFragment.startInstall(fragment, file);
    }
}
