/*
 * Exercises the login form, device login, the account page and logout against the activity's
 * service manager, and each test first adds the accounts it needs with addAccount. info() builds
 * auth info from lenient JSON. loginAs and loginByDevice click through the form and then idle the
 * main looper, so the login message and the page updates finish before assertions. Stored results
 * are checked through Prefs and through a fresh activity start, which is how the pages must behave
 * after a restart.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sopcast.android.SopCastTest.text;

import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import app.AppConstants;
import app.AppSettings;
import app.auth.AuthHolder;
import app.ui.fragment.UserFragment;
import app.user.login.LoginFragment;
import app.user.login.LoginSuccessFragment;
import app.util.Prefs;

import com.google.gson.Gson;
import com.lzy.okgo.db.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * This is a long, so sums with currentTimeMillis stay in long arithmetic.
     */
    static final long HOUR = 3600 * 1000L;
    SopCast activity;
    UserFragment user;
    LoginFragment login;
    LoginSuccessFragment account;

    @Before
    public void setUp() {
        activity = SopCastTest.start();
        user = (UserFragment) activity.pagerAdapter.userFragment;
        login = user.loginFragment;
        account = user.loginSuccessFragment;
    }

    /**
     * serviceType 1 marks a demo service; status and endTime use the meanings noted on
     * AuthHolder.User.
     */
    static AuthHolder.AuthInfo info(String name, int status, long endTime, int serviceType) {
        return new Gson().fromJson(String.format("{service:{name:'Gold',reseller:'Shop',type:%d,telephone:'555 0100',"
                + "website:'tv.example'},user:{user_name:'%s',user_status:%d,EndTime:%d}}",
                serviceType, name, status, endTime), AuthHolder.AuthInfo.class);
    }

    void loginAs(String name, String password) {
        // The username form is opened first, because the fields live inside it.
        login.usernameLoginButton.performClick();
        login.username_edit_view.setText(name);
        login.password_edit_view.setText(password);
        login.usernameLoginSubmitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void loginByDevice(String id) {
        // Robolectric lets the test set ANDROID_ID, which device login sends to the service.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        login.deviceLoginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new start reads the stored results, so this shows which page the user page picks after a
     * restart.
     */
    static UserFragment userPageOfNewStart() {
        return (UserFragment) SopCastTest.start().pagerAdapter.userFragment;
    }

    @Test
    public void userPageShowsTheAccountForAStoredResultOf0OrMinus12() {
        // A fresh install has no stored code, so the form page (0) shows.
        assertEquals(0, user.loginPager.getCurrentItem());
        for (int result : new int[]{0, -12}) {
            // Both 0 and -12 reopen on the account page.
            Prefs.put(AppConstants.LOGIN_ERROR_CODE, result);
            assertEquals(1, userPageOfNewStart().loginPager.getCurrentItem());
        }
        // Any other code, here -10, stays on the form.
        Prefs.put(AppConstants.LOGIN_ERROR_CODE, -10);
        assertEquals(0, userPageOfNewStart().loginPager.getCurrentItem());
    }

    @Test
    public void usernameLoginChecksTheFormThenShowsTheAccount() {
        // Each case fails one form rule and expects its toast. A single space counts as no
        // username, and both fields need at least 4 characters.
        String[][] cases = {{" ", "pass1", "Enter a username"}, {"abc", "pass1", "The username needs at least 4 characters"},
            {"user1", "", "Enter a password"}, {"user1", "abc", "The password needs at least 4 characters"}};
        for (String[] c : cases) {
            loginAs(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // Status 1 with EndTime 0 means enabled with no end date.
        SopCast.serviceManager.addAccount("user1", "pass1", info("user1", 1, 0, 0));
        loginAs("user1", "pass1");
        // LOGIN_MODE 1 marks a username login, and the stored password is what message 13 logs in
        // with again.
        assertEquals(1, (int) Prefs.get(AppConstants.LOGIN_MODE, 0));
        assertEquals("pass1", Prefs.get(AppConstants.PASSWORD, ""));
        // The -65535 default proves that 0 was actually written.
        assertEquals(0, (int) Prefs.get(AppConstants.LOGIN_ERROR_CODE, -65535));
        assertEquals("user1", AuthHolder.authInfo.user.user_name);
        assertTrue(Prefs.get(AppConstants.AUTH_INFO_KEY, "").contains("user1"));
        assertEquals(1, user.loginPager.getCurrentItem());
        assertEquals(View.VISIBLE, account.logoutButton.getVisibility());
        assertEquals("user1", text(account.usernameView));
    }

    @Test
    public void deviceLoginUsesTheDevicesId() {
        SopCast.serviceManager.addAccount("box-3", null, info("box-3", 1, 0, 0));
        loginByDevice("box-3");
        // The device id becomes the session's account name.
        assertEquals("box-3", SopCast.serviceManager.session);
        assertEquals(1, user.loginPager.getCurrentItem());
        assertEquals("box-3", text(account.usernameView));
    }

    @Test
    public void loginResultsShowTheirText() {
        SopCast.serviceManager.addAccount("user2", "pass2", info("user2", 1, 0, 0));
        // An empty ANDROID_ID yields the 'Nothing was entered' error text.
        loginByDevice("");
        assertEquals("Nothing was entered", text(login.errorText));
        // An unknown name and a wrong password each show their own text, and the form page (0)
        // stays.
        loginAs("nobody", "pass2");
        assertEquals("No such account", text(login.errorText));
        assertEquals(View.VISIBLE, login.errorText.getVisibility());
        loginAs("user2", "wrong");
        assertEquals("Wrong password", text(login.errorText));
        assertEquals(0, user.loginPager.getCurrentItem());

        // EndTime an hour ago makes the login return -12: the account page still opens, but no
        // session is kept.
        SopCast.serviceManager.addAccount("user3", "pass3", info("user3", 1, System.currentTimeMillis() - HOUR, 0));
        loginAs("user3", "pass3");
        assertEquals(-12, (int) Prefs.get(AppConstants.LOGIN_ERROR_CODE, 0));
        assertEquals(1, user.loginPager.getCurrentItem());
        assertNotEquals("user3", SopCast.serviceManager.session);
    }

    @Test
    public void backHidesTheFormWhichShowsAloneWithoutDeviceLogin() {
        // Opening the username form hides the device button, and BACK in a field reverses that.
        login.usernameLoginButton.performClick();
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
        assertEquals(View.GONE, login.deviceLoginButton.getVisibility());
        login.username_edit_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, login.usernameLoginLayout.getVisibility());
        assertEquals(View.VISIBLE, login.deviceLoginButton.getVisibility());

        // With device login off, the form shows on its own with both entry buttons gone; finally
        // restores the switch.
        AppSettings.DEVICE_LOGIN_ENABLED = false;
        try {
            // the form is laid out on the page's next start, once it has been resumed
            SopCast again = Robolectric.buildActivity(SopCast.class).setup().pause().stop().start().resume().get();
            shadowOf(Looper.getMainLooper()).idle();
            LoginFragment form = ((UserFragment) again.pagerAdapter.userFragment).loginFragment;
            assertEquals(View.VISIBLE, form.usernameLoginLayout.getVisibility());
            assertEquals(View.GONE, form.deviceLoginButton.getVisibility());
            assertEquals(View.GONE, form.usernameLoginButton.getVisibility());
        } finally {
            AppSettings.DEVICE_LOGIN_ENABLED = true;
        }
    }

    @Test
    public void accountPageShowsTheAuthInfoAgainAfterARestart() {
        // 74 hours ahead shows as '3 days left' (3 days and 2 hours), so whole days round down.
        SopCast.serviceManager.addAccount("user4", "pass4", info("user4", 1, System.currentTimeMillis() + 74 * HOUR, 0));
        loginAs("user4", "pass4");
        // After a new start, the account page fills itself from the stored auth info.
        LoginSuccessFragment again = userPageOfNewStart().loginSuccessFragment;
        assertEquals("Gold", text(again.serviceNameView));
        assertEquals("Shop", text(again.resellerView));
        assertEquals("user4", text(again.usernameView));
        assertEquals("Enabled", text(again.userStatusView));
        assertEquals("3 days left", text(again.expireNoticeView));
        assertEquals("555 0100", text(again.phoneView));
        assertEquals("tv.example", text(again.websiteView));
    }

    @Test
    public void accountPageTellsStatusTimeLeftAndDemo() {
        // The end time is 5 hours and 1 minute ahead. Status 0 reads Disabled in red, and service
        // type 1 replaces the time left with 'Demo service'.
        AuthHolder.authInfo = info("user5", 0, System.currentTimeMillis() + 5 * HOUR + 60000, 1);
        account.refreshUserInfo();
        assertEquals("Disabled", text(account.userStatusView));
        assertEquals(Color.RED, account.userStatusView.getCurrentTextColor());
        assertEquals("Demo service", text(account.expireNoticeView));

        // Status -1 reads Registered, and the same end time gives '5 hours left', so hours also
        // round down.
        AuthHolder.authInfo = info("user5", -1, System.currentTimeMillis() + 5 * HOUR + 60000, 0);
        account.refreshUserInfo();
        assertEquals("Registered", text(account.userStatusView));
        assertEquals("5 hours left", text(account.expireNoticeView));

        // EndTime 0 shows 'No end date' in the expiry time view.
        AuthHolder.authInfo = info("user5", 1, 0, 0);
        account.refreshUserInfo();
        assertEquals("No end date", text(account.expireTimeView));
    }

    @Test
    public void logoutForgetsTheAccountAndShowsTheLoginPage() {
        SopCast.serviceManager.addAccount("user6", "pass6", info("user6", 1, 0, 0));
        loginAs("user6", "pass6");
        // OkGo's cache is seeded so that logout emptying it can be seen.
        CacheManager.getInstance().put("response", "body");
        // Logout clears the session, authInfo and the stored auth JSON, and empties the response
        // cache. It then checks the user menu, returns the user pager to the form, hides the
        // logout button and blanks the password.
        account.logoutButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(SopCast.serviceManager.session);
        assertNull(AuthHolder.authInfo);
        assertEquals("", Prefs.get(AppConstants.AUTH_INFO_KEY, ""));
        assertTrue(CacheManager.getInstance().isEmpty());
        assertTrue(activity.userMenuButton.isChecked());
        assertEquals(AppConstants.LOGIN_PAGE, activity.pager.getCurrentItem());
        assertEquals(0, user.loginPager.getCurrentItem());
        assertEquals(View.GONE, account.logoutButton.getVisibility());
        assertEquals("", text(login.password_edit_view));
    }
}
