/*
 * Robolectric helpers shared by the other tests, plus a check that the menu switches pages.
 * start() builds the activity through create, start and resume. It then runs queued main-looper
 * work so both pages are attached before any assertion.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.AppConstants;
import app.ui.fragment.UserFragment;

import com.neoplayart.net.services.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SopCastTest {

    static SopCast start() {
        SopCast activity = Robolectric.buildActivity(SopCast.class).setup().get();
        // Idling drains posted work such as fragment transactions; without it, page views could
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void startsWithBothPagesAndTheMenuSwitchesThem() {
        SopCast activity = start();
        assertNotNull(activity.settingFragment.autoStartText);
        UserFragment user = (UserFragment) activity.pagerAdapter.userFragment;
        assertNotNull(user.loginFragment.deviceLoginButton);
        // The pager starts on the settings page; checking the user button moves it to LOGIN_PAGE,
        // and checking setting_menu moves it back to 0.
        assertEquals(0, activity.pager.getCurrentItem());
        activity.userMenuButton.setChecked(true);
        assertEquals(AppConstants.LOGIN_PAGE, activity.pager.getCurrentItem());
        activity.menuView.check(R.id.setting_menu);
        assertEquals(0, activity.pager.getCurrentItem());
    }
}
