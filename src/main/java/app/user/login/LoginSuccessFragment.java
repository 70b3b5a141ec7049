/*
 * Shows the logged-in account and service details from AuthHolder.authInfo and handles logout.
 * refreshUserInfo fills the text views on each resume and works out the remaining service time
 * from the user's end time and Prefs.serverTimeOffset. Logout clears the cache, session, auth
 * state and preferences, then moves the SopCast activity's pagers back to the login form through
 * UserFragment. The D-pad keeps focus on the logout button for up and down, and sends Left back to
 * the activity's user menu button.
 */
package app.user.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.fragment.BaseFragment;
import app.ui.fragment.UserFragment;

import app.AppConstants;
import app.AppSettings;
import app.StringCrypt;
import app.data.AppReset;
import app.auth.AuthHolder;
import app.util.Prefs;

import com.lzy.okgo.db.CacheManager;
import com.neoplayart.net.services.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.sopcast.android.SopCast;

public class LoginSuccessFragment extends BaseFragment
    implements OnKeyListener, OnClickListener
{

    public Button logoutButton;
    public RelativeLayout servicePeriodPanel;
    public TextView serviceNameView;
    public TextView resellerView;
    public TextView usernameView;
    public TextView userStatusView;
    public TextView expireTimeView;
    public TextView expireNoticeView;
    public TextView phoneView;
    public TextView websiteView;

    /**
     * Set on the first onResume; refreshUserInfo does nothing until then, so calls made before the
     * views exist are ignored.
     */
    public boolean resumed = false;

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
        StringCrypt.decrypt("");
        StringCrypt.decrypt("");
        refreshUserInfo();
    }

    public void refreshUserInfo()
    {
    	StringCrypt.decrypt("");
    	StringCrypt.decrypt("");
        // Returns early until resumed, and also when there is no auth info or service, leaving
        // earlier text in place.
        if (!resumed)
        {
        	StringCrypt.decrypt("");
        	StringCrypt.decrypt("");
            return;
        }

        if (AuthHolder.authInfo == null||AuthHolder.authInfo.service==null){
            return;
        }
        serviceNameView.setText(AuthHolder.authInfo.service.name);
        resellerView.setText(AuthHolder.authInfo.service.reseller);
        // The color is reset on every refresh, because a disabled status turns it red and later
        // refreshes must undo that.
        userStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.user_center_txt_color));

        if (AuthHolder.authInfo.user != null)
        {

            if (AuthHolder.authInfo.user.user_name != null)
            {
                usernameView.setText(AuthHolder.authInfo.user.user_name.replace(AppSettings.USERNAME_SUFFIX, ""));
            }
            usernameView.setSelected(true);

            String userStatus = getResources().getString(R.string.user_status_enabled);

            // A status of -1 shows as registered and 0 as disabled in red; any other value shows
            // as enabled.
            int userStatusRaw = AuthHolder.authInfo.user.user_status;
            if (userStatusRaw==-1){
                userStatus = getResources().getString(R.string.user_status_registered);
            }else if(userStatusRaw == 0){
                userStatus = getResources().getString(R.string.user_status_disabled);
                userStatusView.setTextColor(Color.RED);
            }

                 
            userStatusView.setText(userStatus);

            // An EndTime of 0 or less means no expiry and shows the no-limit text.
            if (AuthHolder.authInfo.user.EndTime > 0)
            {

                SimpleDateFormat dateFormat = new SimpleDateFormat(StringCrypt.decrypt(""),
                    Locale.getDefault());

                expireTimeView.setText(dateFormat.format(AuthHolder.authInfo.user.EndTime));

                

                long currentTime = System.currentTimeMillis();
                // Adding the offset moves device time toward server time, so the remaining time
                // matches the server's view of EndTime.
                currentTime+=Prefs.serverTimeOffset;
                // The division keeps whole hours: 50.5 hours left gives 50, so days 2 and hours 2;
                // 20 hours left gives days 0 and the hours-only notice.
                long remainTime = (AuthHolder.authInfo.user.EndTime - currentTime) / 3600 / 1000;
                int days = (int) (remainTime/24);
                int hours = (int) (remainTime%24);
                
                // Expired services give negative values, which are clamped so the notice shows 0
                // rather than a negative count.
                if(days<0) days=0;
                if(hours<0) hours=0;
                
                if(days==0){
                    expireNoticeView.setText(String.format(getString(R.string.service_expire_info_hours), hours));
                }else{                
	                expireNoticeView.setText(String.format(getString(R.string.service_expire_info), days));
                }
            } else
            {
                expireTimeView.setText(getResources().getString(R.string.nolimit));
            }

        }
        // A service of type 1 replaces any expiry notice set above with the demo text.
        if (AuthHolder.authInfo.service.type == 1)
        {
            //show demo service info
            expireNoticeView.setText(getResources().getString(R.string.demo_service));

        }

        phoneView.setText(AuthHolder.authInfo.service.telephone);
        websiteView.setText(AuthHolder.authInfo.service.website);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.userviewpager_loginsuccess, null);

        logoutButton = view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
        logoutButton.setOnKeyListener(this);

        serviceNameView = view.findViewById(R.id.service_name);
        resellerView = view.findViewById(R.id.reseller);
        usernameView = view.findViewById(R.id.username);
        userStatusView = view.findViewById(R.id.user_status);

        expireTimeView = view.findViewById(R.id.expire_time);
        expireNoticeView = view.findViewById(R.id.expire_notice);

        phoneView = view.findViewById(R.id.phone);
        websiteView = view.findViewById(R.id.website);

        servicePeriodPanel = view.findViewById(R.id.servie_period_panel);

        if (!AppSettings.SHOW_SERVICE_PERIOD)
        {
            servicePeriodPanel.setVisibility(View.GONE);
        }

        if (!AppSettings.SHOW_LOGOUT_BUTTON)
        {
            logoutButton.setVisibility(View.GONE);
            // With the logout button hidden, the service name becomes focusable and takes this key
            // listener, so D-pad Left still reaches the menu.
            serviceNameView.setFocusable(true);
            serviceNameView.setOnKeyListener(this);

        }

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        int callerId = view.getId();
        boolean firstShot = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        if (firstShot)
        {
            if (callerId == logoutButton.getId())
            {
                // Up and Down on the logout button are consumed and keep focus there.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    logoutButton.requestFocus();
                    logoutButton.setSelected(true);
                    return true;

                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                // navigation
                SopCast app =
                    (SopCast) getActivity();
                app.userMenuButton.requestFocus();
                app.userMenuButton.setChecked(true);
                return true;
            } else
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    // do nothing
                    return true;
                }

        }

        return super.onKey(view, keyCode, event);
    }

    /**
     * Shows or hides the logout button only when the settings allow it; the null check covers
     * calls made before onCreateView has run.
     */
    public void setLogoutButtonVisible(boolean vis)
    {

        if (AppSettings.SHOW_LOGOUT_BUTTON)
        {
            if (logoutButton != null && logoutButton.getVisibility() != View.VISIBLE && vis)
            {
                logoutButton.setVisibility(View.VISIBLE);
            }

        }

        if (AppSettings.SHOW_LOGOUT_BUTTON)
        {
            if (logoutButton != null && logoutButton.getVisibility() == View.VISIBLE && !vis)
            {
                logoutButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.logout)
        {// logout
            // Clears the HTTP cache, the service connection, the session cache and the auth state
            // before touching preferences, so nothing stale survives the logout.
            CacheManager.getInstance().clear();
            SopCast.serviceManager.exitFromService();
            AppReset.sessionCache=null;
            AuthHolder.authInfo=null;
            
            Prefs.remove(AppConstants.LOGIN_MODE);
            Prefs.remove(AppConstants.LOGIN_ERROR_CODE);
            Prefs.remove(AppConstants.AUTH_INFO_KEY);
            Prefs.remove(AppConstants.USERNAME);
            Prefs.remove(AppConstants.PASSWORD);
            
            // Empties every preference after the named keys are removed, so no stored value
            // survives the logout.
            Prefs.clear();
            
            SopCast app = (SopCast) getActivity();
            SopCast.msgHandler.sendEmptyMessage(83);

            // Switches the activity pager to the login page and resets the nested login pager to
            // its first page.
            app.pager.setCurrentItem(AppConstants.LOGIN_PAGE);

            UserFragment uf = (UserFragment) app.pagerAdapter.userFragment;

            uf.loginSuccessFragment.setLogoutButtonVisible(false);
            uf.loginPager.setCurrentItem(0);
            // Reapplies the login form layout and empties the password field, while onCreateView
            // leaves the username as it was.
            uf.loginFragment.updateFormVisibility();
            uf.loginFragment.password_edit_view.setText("");

        }
    }

}
