/*
 * Fetches the update JSON through OkGo with its cache bypassed, and parses it with Gson into
 * UpdateInfo. The result is published in the static updateInfo before anything else happens. A
 * newer release posts MSG_UPDATE_FOUND to the activity's handler, which opens the update dialog.
 * Without a newer release, a toast appears only when manualUpdateCheck is set. A failed request
 * always shows the server-error toast.
 */
package app.data;

import app.AppConfig;

import com.google.gson.Gson;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.GetRequest;
import com.neoplayart.net.services.R;

import okhttp3.Response;

import org.sopcast.android.SopCast;

public class UpdateChecker {
    /**
     * UpdateNowListener reads this at click time for the download URL, so a later check replaces
     * what an open dialog showed.
     */
    public static UpdateInfo updateInfo;

    // fetches the update info; a newer release makes the activity open the update dialog
    public void check() {
        new GetRequest(AppConfig.updateUrl).cacheMode(CacheMode.NO_CACHE).execute(new AbsCallback<UpdateInfo>() {
            @Override
            public UpdateInfo convertResponse(Response response) throws Exception {
                // Runs before onSuccess, off the main thread; Gson's string parsing accepts the
                // lenient JSON the tests send, such as unquoted keys.
                return new Gson().fromJson(response.body().string(), UpdateInfo.class);
            }

            @Override
            public void onSuccess(UpdateInfo info) {
                updateInfo = info;
                // For example, release 2 against installed 1 posts the message, while 1 against 1
                // falls through to the manual-check branch.
                if (info.release.versionCode > AppConfig.versionCode) {
                    SopCast.msgHandler.sendEmptyMessage(SopCast.MSG_UPDATE_FOUND);
                } else if (SopCast.manualUpdateCheck) {
                    SopCast.showMessage(R.string.no_update);
                }
            }

            @Override
            public void onError(Exception e) {
                SopCast.showMessage(R.string.server_err);
            }
        });
    }

    public static class UpdateInfo {
        public Release release;
        // the newest version that must update
        public int incompatibleVersion;
    }

    public static class Release {
        public int versionCode;
        public String versionName;
        public String changeLog;
        public String url;
    }
}
