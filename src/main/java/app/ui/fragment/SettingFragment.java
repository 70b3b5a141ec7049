/*
 * Builds a D-pad driven settings screen. Clicking a row cycles through its option list and saves
 * the chosen index through Prefs, and focusing a row shows arrow icons beside it. onCreateView
 * must run first: it inflates the layout, fills each option list, wires this fragment as click,
 * key and focus listener on the rows, and restores each saved index. The clear-data row wipes the
 * OkGo cache, replaces both shared LRU caches and saves them, resets app state, and posts messages
 * to the player and media fragments' handlers. The update path reads UpdateChecker.updateInfo for
 * its dialog, downloads the package with OkGo through DownloadCallback, and hands the file to the
 * system installer.
 */
package app.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.StringCrypt;
import app.AppConfig;
import app.AppSettings;
import app.data.AppReset;
import app.data.CacheStore;
import app.data.DataCleaner;
import app.data.UpdateChecker;
import app.util.LruCache;
import app.util.Prefs;
import app.widget.dialog.AlertDialogBuilder;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.request.GetRequest;
import com.neoplayart.net.services.R;

import java.io.File;
import java.util.ArrayList;

import org.sopcast.android.SopCast;

public class SettingFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener {
    public static final String TAG = StringCrypt.decrypt("");

    /**
     * Row containers. After onCreateView, firstItem refers to the same view as autoStartBg, and
     * onKey swallows UP on that row.
     */
    public RelativeLayout mediaTypeBg, playerBg, autoStartBg, updateBg, clearDataBg, aboutUsBg, serverBg, vodConnTypeBg, firstItem;
    public TextView autoStartText, mediaTypeText, playerText, updateText, serverText, vodConnTypeText;
    public View rootView;
    /**
     * Arrow icons that are visible only while their row has focus.
     */
    public ImageView autoStartLeft, autoStartRight, vodConnTypeLeft, vodConnTypeRight, serverLeft, serverRight, playerLeft, playerRight;
    /**
     * Display labels for each cycling row. A row's index selects one entry, so each index must
     * stay below its list's size.
     */
    public ArrayList<String> mediaTypeNames, autoStartNames, playerNames, serverNames, vodConnTypeNames;

    /**
     * playerIndex only grows on click and is reduced modulo playerNames.size() each time it is
     * read. mediaTypeIndex and serverIndex are wrapped in place instead.
     */
    public int playerIndex = 0;
    public int mediaTypeIndex = 0;
    public int vodConnTypeIndex = 0;
    public int serverIndex = 0;
    public boolean autoStartEnabled = false;

    /**
     * Keeps the checker started by the update row referenced after onClick returns.
     */
    public UpdateChecker updater;

    public SettingFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The message is the latest-version label, a separator string, the release version name and a
     * newline, followed by the change log. updateInfo must be filled before this is called.
     */
    public void showUpdateDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
        StringBuffer sb = new StringBuffer();
        String tips = getResources().getString(R.string.latest_version);
        sb.append(tips).append(StringCrypt.decrypt("") + UpdateChecker.updateInfo.release.versionName + "\n");
        sb.append(UpdateChecker.updateInfo.release.changeLog);
        dialogBuilder.message = sb.toString();
        dialogBuilder.setTitle(R.string.update_info);
        String cancel = getResources().getString(R.string.update_later);
        String confirm = getResources().getString(R.string.update_now);
        // For example, with versionCode 40 and incompatibleVersion 40 no negative button is set,
        // so the only action is the update-now button.
        if (AppConfig.versionCode > UpdateChecker.updateInfo.incompatibleVersion) {//existing version is still compatible then user can choose later
            UpdateLaterListener laterListener = new UpdateLaterListener(this);
            dialogBuilder.negativeButtonText = cancel;
            dialogBuilder.negativeButtonListener = laterListener;
        }
        UpdateNowListener nowListener = new UpdateNowListener(this, dialogBuilder);
        dialogBuilder.positiveButtonText = confirm;
        dialogBuilder.positiveButtonListener = nowListener;
        dialogBuilder.create().show();
        // positiveButton is read only after create() has run, and focusing it lets a remote user
        // confirm straight away.
        dialogBuilder.positiveButton.requestFocus();
    }

    //***********
    // * UI *
    //***********

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row's id. Rows with no branch here, such as vodConnTypeBg and
        // clearDataBg's neighbours without logic, do nothing on click.
        int id = v.getId();
        if (id == playerBg.getId()) {
            // Example: with two players and playerIndex 1, the increment gives 2, and 2 % 2 = 0
            // selects the first player. The same modulo value is both shown and stored.
            playerIndex++;
            playerText.setText(playerNames.get((playerIndex) % playerNames.size()));
            Prefs.put(StringCrypt.decrypt(""), (playerIndex) % playerNames.size());
            SopCast.applyPlayerSetting();
        } else if (id == autoStartBg.getId()) {
            // autoStartNames holds "on" at index 0 and "off" at index 1, so true maps to 0.
            autoStartEnabled = !autoStartEnabled;
            autoStartText.setText(autoStartNames.get((autoStartEnabled ? 0 : 1)));
            Prefs.put(StringCrypt.decrypt(""), autoStartEnabled);
        } else if (id == mediaTypeBg.getId()) {
            mediaTypeIndex++;
            // Wrapped in place: with two media types, an index of 1 becomes 2 and then 0.
            mediaTypeIndex %= mediaTypeNames.size();
            mediaTypeText.setText(mediaTypeNames.get(mediaTypeIndex));
            Prefs.put(StringCrypt.decrypt(""), mediaTypeIndex);
        } else if (id == serverBg.getId()) {
            serverIndex++;
            serverIndex %= serverNames.size();
            serverText.setText(serverNames.get(serverIndex));
            Prefs.put(StringCrypt.decrypt(""), serverIndex);
        } else if (id == clearDataBg.getId()) {
            // The OkGo request cache is cleared first. Then both LRU caches are replaced with new
            // instances of capacity 100 and 1000, so the old instances are dropped rather than
            // emptied.
            CacheManager.CacheManagerHolder.instance.clear();
            CacheStore.smallCache = new LruCache<>(100);
            CacheStore.largeCache = new LruCache<>(1000);
            // stored for ten years (in seconds)
            SopCast.cache.put(StringCrypt.decrypt(""), CacheStore.smallCache, 315360000);
            // 315360000 seconds is 365 × 86400 × 10. save() then persists both entries.
            SopCast.cache.put(StringCrypt.decrypt(""), CacheStore.largeCache, 315360000);
            SopCast.cache.save();
            // Reset runs only after the fresh caches are stored.
            AppReset.reset();
            // A new Message is built for each handler because a sent Message belongs to its queue
            // until it is handled.
            Message playerMessage = new Message();
            playerMessage.what = 1;
            PlayerFragment.handler.sendMessage(playerMessage);
            DataCleaner.clean();
            Message mediaMessage = new Message();
            mediaMessage.what = 1;
            MediaFragment.handler.sendMessage(mediaMessage);
            // sendMessage only enqueues, so this confirmation can appear before either handler has
            // processed its message.
            SopCast.showMessage(R.string.done);
        } else if (id == updateBg.getId()) {
            SopCast.manualUpdateCheck = true;
            updater = new UpdateChecker();
            updater.check();
        } else if (id == aboutUsBg.getId()) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
            dialogBuilder.setTitle(R.string.about_us);
            // getText returns a CharSequence, and the cast requires the resource to be plain,
            // unstyled text.
            dialogBuilder.message = (String) dialogBuilder.context.getText(R.string.about_us_text);
            dialogBuilder.iconResId = R.mipmap.info_l;
            String confirm = getContext().getResources().getString(R.string.close);
            AboutCloseListener closeListener = new AboutCloseListener(this);
            dialogBuilder.positiveButtonText = confirm;
            dialogBuilder.positiveButtonListener = closeListener;
            dialogBuilder.create().show();
            dialogBuilder.positiveButton.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Arrows are made INVISIBLE rather than GONE so they keep their layout space and the row
        // text does not shift. Rows without arrows, such as clear data and update, fall through
        // every branch.
        int id = v.getId();
        if (id == playerBg.getId()) {
            if (hasFocus) {//获得焦点
                playerLeft.setVisibility(View.VISIBLE);
                playerRight.setVisibility(View.VISIBLE);
            } else {//失去焦点
                playerLeft.setVisibility(View.INVISIBLE);
                playerRight.setVisibility(View.INVISIBLE);
            }
        } else if (id == autoStartBg.getId()) {
            if (hasFocus) {//获得焦点
                autoStartLeft.setVisibility(View.VISIBLE);
                autoStartRight.setVisibility(View.VISIBLE);
            } else {//失去焦点
                autoStartLeft.setVisibility(View.INVISIBLE);
                autoStartRight.setVisibility(View.INVISIBLE);
            }
        } else if (id == vodConnTypeBg.getId()) {
            if (hasFocus) {//获得焦点
                vodConnTypeLeft.setVisibility(View.VISIBLE);
                vodConnTypeRight.setVisibility(View.VISIBLE);
            } else {//失去焦点
                vodConnTypeLeft.setVisibility(View.INVISIBLE);
                vodConnTypeRight.setVisibility(View.INVISIBLE);
            }
        } else if (id == serverBg.getId()) {
            if (hasFocus) {//获得焦点
                serverLeft.setVisibility(View.VISIBLE);
                serverRight.setVisibility(View.VISIBLE);
            } else {//失去焦点
                serverLeft.setVisibility(View.INVISIBLE);
                serverRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0) {
            event.getAction();
        }
        int id = v.getId();
        // Checks run in order. LEFT on any row first moves focus back to the host activity's
        // menuView and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // This cast requires the host activity to be the type that owns menuView.
            SopCast mainActivity = (SopCast) getActivity();
            mainActivity.menuView.requestFocus();
            return true;
        } else if (id == firstItem.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        } else if (id == updateBg.getId() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        // Any key not handled above goes to BaseFragment's handling.
        return super.onKey(v, keyCode, event);
    }

    //*******
    // * Other *
    //*******

    public static void startDownload(SettingFragment fragment, String url, AlertDialogBuilder dialogBuilder, DialogInterface dialog) {
        fragment.downloadApk(url, dialogBuilder, dialog);
    }

    public final void downloadApk(String url, final AlertDialogBuilder dialogBuilder, final DialogInterface dialog) {
        GetRequest getRequest = new GetRequest(url);

        // The target directory is the external storage root. The file name is the text after the
        // last occurrence of the separator string; if the separator is absent, lastIndexOf gives
        // -1, and +1 keeps the whole URL.
        String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filename = url.substring(url.lastIndexOf(StringCrypt.decrypt("")) + 1);
        // NO_CACHE stops OkGo from storing or serving a cached response. DownloadCallback receives
        // the directory, name, URL and both dialog handles to handle the result.
        getRequest.cacheMode(CacheMode.NO_CACHE).execute(new DownloadCallback(this, sdCardDir, filename, url, dialog, dialogBuilder));
    }

    public static void startInstall(SettingFragment fragment, File file) {
        fragment.installApk(file);
    }

    public final void installApk(File file) {
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            // The authority passed here must match a provider declared in the manifest.
            uri = FileProvider.getUriForFile(getActivity(), StringCrypt.decrypt(""), file);
        }

        Intent installIntent = new Intent(StringCrypt.decrypt(""), uri);
        installIntent.putExtra(StringCrypt.decrypt(""), true);
        // setDataAndType replaces the Uri given to the constructor and adds the MIME type. Calling
        // setData alone would clear the type.
        installIntent.setDataAndType(uri, StringCrypt.decrypt(""));
        // setFlags replaces all flags, so it must come before addFlags, or the read grant would be
        // lost.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        getActivity().startActivity(installIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_setting, null);

        autoStartNames = new ArrayList<String>();
        autoStartNames.add(getString(R.string.auto_start_on));
        autoStartNames.add(getString(R.string.auto_start_off));
        autoStartBg = rootView.findViewById(R.id.auto_start_bg);
        autoStartText = rootView.findViewById(R.id.poweron_text);
        autoStartLeft = rootView.findViewById(R.id.poweron_left);
        autoStartRight = rootView.findViewById(R.id.poweron_right);
        autoStartBg.setOnClickListener(this);
        autoStartBg.setOnKeyListener(this);
        autoStartBg.setOnFocusChangeListener(this);
        // Falls back to AppSettings.autoStartDefault when nothing is stored.
        autoStartEnabled = Prefs.get(StringCrypt.decrypt(""), AppSettings.autoStartDefault);

        if (autoStartEnabled) {
            autoStartText.setText(R.string.auto_start_on);
        } else {
            autoStartText.setText(R.string.auto_start_off);
        }

        serverNames = new ArrayList<String>();
        serverNames.add(getString(R.string.server_main));
        serverNames.add(getString(R.string.server_bk) + StringCrypt.decrypt(""));
        // Two backup entries, each with its own suffix, give three server choices, so the stored
        // serverIndex must be 0 to 2.
        serverNames.add(getString(R.string.server_bk) + StringCrypt.decrypt(""));
        serverBg = rootView.findViewById(R.id.server_bg);
        serverText = rootView.findViewById(R.id.server_text);
        serverLeft = rootView.findViewById(R.id.server_left);
        serverRight = rootView.findViewById(R.id.server_right);
        serverBg.setOnClickListener(this);
        serverBg.setOnKeyListener(this);
        serverBg.setOnFocusChangeListener(this);
        serverIndex = Prefs.get(StringCrypt.decrypt(""), 0);
        serverText.setText(serverNames.get(serverIndex));
        // When hidden, the row is still built and wired, and its saved index is still read.
        if (!AppSettings.showServerRow) {
            serverBg.setVisibility(View.GONE);
        }

        mediaTypeNames = new ArrayList<String>();
        mediaTypeNames.add(StringCrypt.decrypt(""));
        mediaTypeNames.add(StringCrypt.decrypt(""));
        mediaTypeBg = rootView.findViewById(R.id.media_type_bg);
        mediaTypeText = rootView.findViewById(R.id.media_type_text);
        mediaTypeBg.setOnClickListener(this);
        mediaTypeBg.setOnKeyListener(this);
        mediaTypeBg.setOnFocusChangeListener(this);
        mediaTypeIndex = Prefs.get(StringCrypt.decrypt(""), 0);
        mediaTypeText.setText(mediaTypeNames.get(mediaTypeIndex));
        // This row is always hidden, and nothing later in this method shows it again.
        mediaTypeBg.setVisibility(View.GONE);

        vodConnTypeNames = new ArrayList<String>();
        vodConnTypeNames.add(getString(R.string.vod_conn_type_auto));
        vodConnTypeNames.add(getString(R.string.vod_conn_type_tcp));
        vodConnTypeNames.add(getString(R.string.vod_conn_type_udp));
        vodConnTypeBg = rootView.findViewById(R.id.vod_conn_type_bg);
        vodConnTypeText = rootView.findViewById(R.id.vod_conn_type_text);
        vodConnTypeLeft = rootView.findViewById(R.id.vod_conn_type_left);
        vodConnTypeRight = rootView.findViewById(R.id.vod_conn_type_right);
        vodConnTypeBg.setOnClickListener(this);
        vodConnTypeBg.setOnKeyListener(this);
        vodConnTypeBg.setOnFocusChangeListener(this);
        vodConnTypeIndex = Prefs.get(StringCrypt.decrypt(""), 0);
        vodConnTypeText.setText(vodConnTypeNames.get(vodConnTypeIndex));
        // Hidden here as well as below when showVodConnRow is false, so this method never leaves
        // the row visible.
        vodConnTypeBg.setVisibility(View.GONE);

        playerNames = new ArrayList<String>();
        playerNames.add(getString(R.string.player_system));
        playerNames.add(getString(R.string.player_exo));
        playerBg = rootView.findViewById(R.id.player_bg);
        playerText = rootView.findViewById(R.id.player_text);
        playerLeft = rootView.findViewById(R.id.player_left);
        playerRight = rootView.findViewById(R.id.player_right);
        playerBg.setOnClickListener(this);
        playerBg.setOnKeyListener(this);
        playerBg.setOnFocusChangeListener(this);
        // The stored value, or AppSettings.defaultPlayer when unset, indexes playerNames directly,
        // so it must be 0 or 1.
        playerIndex = Prefs.get(StringCrypt.decrypt(""), AppSettings.defaultPlayer);
        playerText.setText(playerNames.get(playerIndex));
        clearDataBg = rootView.findViewById(R.id.clear_data_bg);
        clearDataBg.setOnKeyListener(this);
        clearDataBg.setOnClickListener(this);
        clearDataBg.setOnFocusChangeListener(this);
        updateBg = rootView.findViewById(R.id.update_bg);
        updateText = rootView.findViewById(R.id.update_text);
        String updateTextPrompt = getContext().getResources().getString(R.string.current_version);
        // Shows the current-version label, a separator string, and AppConfig.versionName.
        updateText.setText(updateTextPrompt + StringCrypt.decrypt("") + AppConfig.versionName);
        updateBg.setOnKeyListener(this);
        updateBg.setOnClickListener(this);
        updateBg.setOnFocusChangeListener(this);
        aboutUsBg = rootView.findViewById(R.id.aboutus_bg);
        aboutUsBg.setOnKeyListener(this);
        aboutUsBg.setOnClickListener(this);
        aboutUsBg.setOnFocusChangeListener(this);
        // Hidden by default and made visible at the end only when AppSettings.showAboutUs is set.
        aboutUsBg.setVisibility(View.GONE);

        // Assigned after all rows exist, so onKey can compare against it.
        firstItem = autoStartBg;

        if (!AppSettings.showVodConnRow) {
            vodConnTypeBg.setVisibility(View.GONE);
        }
        if (AppSettings.showAboutUs) {
            aboutUsBg.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

}
