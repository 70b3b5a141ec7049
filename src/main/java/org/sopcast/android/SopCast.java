/*
 * On creation, sets up app-wide statics: the application context, preferences, a disk cache, the
 * message handler, the stored auth info and the player choice. It then builds the pager, with the
 * settings page at 0 and the user page at LOGIN_PAGE, and the radio menu switches between them.
 * Other classes drive it through msgHandler. Message 9 logs in with the device id, 13 logs in with
 * the stored username and password, 83 checks the user menu button, and MSG_UPDATE_FOUND opens the
 * update dialog. Every login result ends in onLogin, which stores the code and steers the user
 * page.
 */
package org.sopcast.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.AppConstants;
import app.AppSettings;
import app.StringCrypt;
import app.adapter.UserPagerAdapter;
import app.auth.AuthHolder;
import app.ui.fragment.SettingFragment;
import app.ui.fragment.UserFragment;
import app.util.DiskCache;
import app.util.Prefs;

import com.google.gson.Gson;
import com.neoplayart.net.services.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.sopcast.android.view.MyViewPager;

// The launcher activity: a menu beside a pager that holds the settings page and the user page.
public class SopCast extends FragmentActivity implements Handler.Callback {
    /**
     * UpdateChecker posts this when a newer release arrives.
     */
    public static final int MSG_UPDATE_FOUND = 20;

    public static Context appContext;
    /**
     * This is null until onCreate, so posting to it earlier would throw.
     */
    public static Handler msgHandler;
    /**
     * The clear-data test reads the saved map back from this file.
     */
    public static DiskCache cache;
    public static ServiceManager serviceManager = new ServiceManager();
    /**
     * When true, a check that finds no newer release still shows the no_update toast.
     */
    public static boolean manualUpdateCheck = false;
    // 0: the system's player, 1: Exo
    public static int playerSetting;

    public RadioGroup menuView;
    public RadioButton userMenuButton;
    public MyViewPager pager;
    public UserPagerAdapter pagerAdapter;
    public SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // This must precede every Prefs.get below, because prefs is null until init runs.
        Prefs.init(this);
        // The file is not read here; DiskCache only writes it when save() runs.
        cache = new DiskCache(new File(getFilesDir(), "cache"));
        // Messages run on the main thread in handleMessage, which is why it may touch views
        // directly.
        msgHandler = new Handler(Looper.getMainLooper(), this);
        // With nothing stored, the default empty string parses to null, so authInfo may be null
        // after start.
        AuthHolder.authInfo = new Gson().fromJson(Prefs.get(AppConstants.AUTH_INFO_KEY, ""), AuthHolder.AuthInfo.class);
        applyPlayerSetting();

        setContentView(R.layout.activity_main);
        menuView = findViewById(R.id.menu);
        userMenuButton = findViewById(R.id.user_menu);
        pager = findViewById(R.id.pager);
        // The order of the adds fixes the positions: settings at 0 and the user page at LOGIN_PAGE
        // (1). Changing one means changing the other.
        settingFragment = new SettingFragment();
        List<Fragment> pages = new ArrayList<>();
        pages.add(settingFragment);
        pages.add(new UserFragment());
        pagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), pages);
        // A direct reference lets onLogin reach the user page without searching the list.
        pagerAdapter.userFragment = pages.get(AppConstants.LOGIN_PAGE);
        pager.setAdapter(pagerAdapter);
        // Any checked id other than user_menu shows the settings page, so checking setting_menu
        // returns to 0.
        menuView.setOnCheckedChangeListener((group, checkedId) ->
                pager.setCurrentItem(checkedId == R.id.user_menu ? AppConstants.LOGIN_PAGE : 0));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 9) {
            // Device login sends the ANDROID_ID with a null password.
            onLogin(serviceManager.login(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), null));
        } else if (msg.what == 13) {
            onLogin(serviceManager.login(Prefs.get(AppConstants.USERNAME, ""), Prefs.get(AppConstants.PASSWORD, "")));
        } else if (msg.what == 83) {
            userMenuButton.setChecked(true);
        } else if (msg.what == MSG_UPDATE_FOUND) {
            settingFragment.showUpdateDialog();
        }
        // This returns true for every message, known or not, so none falls through to default
        // handling.
        return true;
    }

    // keeps the login result; on 0 or -12 keeps the auth info and shows the account page, else the error
    void onLogin(int result) {
        // The code is stored whatever the result; a later start of the user page reads it to
        // choose between the form and the account page.
        Prefs.put(AppConstants.LOGIN_ERROR_CODE, result);
        UserFragment userFragment = (UserFragment) pagerAdapter.userFragment;
        // In the tests, -12 comes from an account whose end time has passed; it still opens the
        // account page.
        if (result == 0 || result == -12) {
            // serviceManager.authInfo is JSON text: it is parsed for this run and stored raw, so
            // the next start can parse it again.
            AuthHolder.authInfo = new Gson().fromJson(serviceManager.authInfo, AuthHolder.AuthInfo.class);
            Prefs.put(AppConstants.AUTH_INFO_KEY, serviceManager.authInfo);
            userFragment.loginPager.setCurrentItem(AppConstants.pageIndexes[1]);
            userFragment.loginSuccessFragment.setLogoutButtonVisible(true);
            userFragment.loginSuccessFragment.refreshUserInfo();
        } else {
            userFragment.loginFragment.showLoginError();
        }
    }

    public static void applyPlayerSetting() {
        // Gives the stored int under the decrypt key, or defaultPlayer when nothing, or no int, is
        // stored there.
        playerSetting = Prefs.get(StringCrypt.decrypt(""), AppSettings.defaultPlayer);
    }

    /**
     * A long toast, used for the update-check results.
     */
    public static void showMessage(int resId) {
        showToast(appContext.getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * The same as showMessage, but with a short toast.
     */
    public static void showToastRes(int resId) {
        showToast(appContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(appContext, text, duration).show();
    }
}
