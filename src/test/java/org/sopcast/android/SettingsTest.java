/*
 * Drives the settings page through clicks and focus on a Robolectric activity. The tests cover
 * toggled rows and their stored values, clearing data, the update check against a local HTTP
 * server, the about-us dialog and D-pad focus. setUp gives each test a fresh activity from
 * SopCastTest.start. Static AppSettings switches changed by a test are put back in finally blocks,
 * because statics outlive a single test.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sopcast.android.SopCastTest.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.AppConfig;
import app.AppSettings;
import app.StringCrypt;
import app.data.AppReset;
import app.data.CacheStore;
import app.ui.fragment.MediaFragment;
import app.ui.fragment.PlayerFragment;
import app.ui.fragment.SettingFragment;
import app.util.LruCache;
import app.util.Prefs;

import com.lzy.okgo.db.CacheManager;
import com.neoplayart.net.services.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SopCast activity;
    SettingFragment settings;

    @Before
    public void setUp() {
        activity = SopCastTest.start();
        settings = activity.settingFragment;
    }

    @Test
    public void autoStartRowTogglesAndIsStored() {
        assertEquals("Auto start: off", text(settings.autoStartText));
        settings.autoStartBg.performClick();
        assertEquals("Auto start: on", text(settings.autoStartText));
        // The default here is false, so true can only come from a stored value.
        assertTrue(Prefs.get(StringCrypt.decrypt(""), false));
        settings.autoStartBg.performClick();
        assertEquals("Auto start: off", text(settings.autoStartText));
        assertFalse(Prefs.get(StringCrypt.decrypt(""), true));
    }

    @Test
    public void playerRowCyclesAndTheActivityAppliesIt() {
        // Each click cycles the player between 0 and 1, and the activity's playerSetting follows
        // at once, so the page applies the choice rather than only storing it.
        settings.playerBg.performClick();
        assertEquals("Player: Exo", text(settings.playerText));
        assertEquals(1, SopCast.playerSetting);
        settings.playerBg.performClick();
        assertEquals("Player: system", text(settings.playerText));
        assertEquals(0, SopCast.playerSetting);
    }

    @Test
    public void serverRowCyclesAndHidesWhenSwitchedOff() {
        // The whole sequence is pinned: the first two clicks both read backup, and the third wraps
        // to main.
        for (String name : new String[]{"Server: backup", "Server: backup", "Server: main"}) {
            settings.serverBg.performClick();
            assertEquals(name, text(settings.serverText));
        }
        // The -1 default proves that index 0 was actually written.
        assertEquals(0, (int) Prefs.get(StringCrypt.decrypt(""), -1));
        assertEquals(View.VISIBLE, settings.serverBg.getVisibility());
        // Row visibility is read when the page is built, so a new activity is started after the
        // switch.
        AppSettings.showServerRow = false;
        try {
            assertEquals(View.GONE, SopCastTest.start().settingFragment.serverBg.getVisibility());
        } finally {
            AppSettings.showServerRow = true;
        }
    }

    @Test
    public void clearDataEmptiesTheCachesAndTellsThePlayer() throws Exception {
        // Seeds each store that clear data should empty: OkGo's response cache, the small LRU, a
        // session cache and a file in the cache directory.
        CacheManager.getInstance().put("response", "body");
        LruCache<String, Object> small = CacheStore.smallCache;
        // A fresh map here makes the assertNull below prove that reset ran.
        AppReset.sessionCache = new LruCache<>(1);
        File cached = new File(activity.getCacheDir(), "image");
        assertTrue(cached.createNewFile());

        // One click runs the whole clearing; every assertion below follows from it.
        settings.clearDataBg.performClick();

        assertTrue(CacheManager.getInstance().isEmpty());
        // A different instance shows that smallCache is replaced rather than emptied in place.
        assertNotSame(small, CacheStore.smallCache);
        // The disk cache file must hold a map whose entry under the decrypt key is a
        // value-and-expiry pair with an LruCache value.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(SopCast.cache.file))) {
            Object[] entry = (Object[]) ((Map<?, ?>) in.readObject()).get(StringCrypt.decrypt(""));
            assertTrue(entry[0] instanceof LruCache);
        }
        assertNull(AppReset.sessionCache);
        // Both screens' handlers must have a what=1 message waiting after the click.
        assertTrue(PlayerFragment.handler.hasMessages(1));
        assertTrue(MediaFragment.handler.hasMessages(1));
        // DataCleaner has removed the seeded file.
        assertFalse(cached.exists());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so OkGo's
     * callbacks can run. On timeout it returns quietly, and the caller's assertion then fails.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    AlertDialog checkGivesDialog() throws InterruptedException {
        // Instances are compared because an earlier dialog may still be the latest one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        settings.updateBg.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String checkGivesToast() throws InterruptedException {
        // Toasts are counted rather than compared by text, because the same text can appear twice
        // in a row.
        int toasts = ShadowToast.shownToastCount();
        settings.updateBg.performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void updateCheckOpensTheDialogOrSaysWhyNot() throws Exception {
        // The one-element array lets the handler lambda see each case's reply.
        String[] reply = {""};
        // Port 0 picks a free port, which is read back for updateUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            // An empty reply gets status 500 with no body (-1 length); anything else gets 200 with
            // its exact byte length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json";
        // Lenient JSON with unquoted keys and single quotes; the placeholders are versionCode, url
        // and incompatibleVersion.
        String release = "{release:{versionCode:%d,versionName:'2.0',changeLog:'Fixes',url:'%s'},incompatibleVersion:%d}";
        try {
            // Version 2 over the installed 1, with incompatibleVersion 0, gives an update the user
            // may put off.
            reply[0] = String.format(release, 2, "http://127.0.0.1/app.apk", 0);
            AlertDialog dialog = checkGivesDialog();
            assertEquals("Update", shadowOf(dialog).getTitle());
            // The message is the version name, a newline, then the change log.
            assertEquals("Latest version: 2.0\nFixes", shadowOf(dialog).getMessage());
            // The negative button closes the dialog once the looper has run.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());

            // the installed version is too old to put it off; "now" reaches downloadApk,
            // where the hidden separator leaves no file name to cut
            reply[0] = String.format(release, 2, "http://127.0.0.1/app.apk", AppConfig.versionCode);
            AlertDialog mustUpdate = checkGivesDialog();
            // Equality is enough: incompatibleVersion equal to the installed versionCode already
            // hides the negative button.
            assertEquals(View.GONE, mustUpdate.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertThrows(StringIndexOutOfBoundsException.class, () -> {
                mustUpdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });

            // The same versionCode as installed is not newer, so the check ends in the no_update
            // toast.
            reply[0] = String.format(release, AppConfig.versionCode, "", 0);
            assertEquals(activity.getString(R.string.no_update), checkGivesToast());

            // The empty reply makes the server answer 500, which ends in the server_err toast.
            reply[0] = "";
            assertEquals(activity.getString(R.string.server_err), checkGivesToast());
        } finally {
            // This stops the server even when an assertion fails; a delay of 0 closes it at once.
            server.stop(0);
        }
    }

    @Test
    public void aboutUsShowsItsDialogAndCloses() {
        // The about-us dialog has a title, the resource text, the info icon and a single Close
        // button that dismisses it.
        settings.aboutUsBg.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About us", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.about_us_text), shadowOf(dialog).getMessage());
        assertEquals(R.mipmap.info_l, shadowOf(dialog).getIconId());
        assertEquals("Close", text(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void focusShowsTheArrowsAndLeftGoesToTheMenu() {
        // Focus shows both arrows on the focused row. Moving focus hides the old row's left arrow
        // as INVISIBLE, which keeps its space in the layout.
        assertTrue(settings.playerBg.requestFocus());
        assertEquals(View.VISIBLE, settings.playerLeft.getVisibility());
        assertEquals(View.VISIBLE, settings.playerRight.getVisibility());
        settings.serverBg.requestFocus();
        assertEquals(View.INVISIBLE, settings.playerLeft.getVisibility());
        assertEquals(View.VISIBLE, settings.serverRight.getVisibility());
        // D-pad left from a row moves focus to the side menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(activity.menuView.hasFocus());
    }
}
