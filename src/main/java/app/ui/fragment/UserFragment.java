/*
 * Hosts a pager holding a login page and a logged-in page, and picks the starting page from a
 * saved login result code. onCreateView builds both child fragments, places them at the positions
 * given by AppConstants.pageIndexes, and gives them to UserPagerAdapter with the child fragment
 * manager. onTouch consumes every touch on the pager, so pages change only through setCurrentItem.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.StringCrypt;
import app.AppConstants;
import app.adapter.UserPagerAdapter;
import app.util.Prefs;

import app.user.login.LoginFragment;
import app.user.login.LoginSuccessFragment;

import com.neoplayart.net.services.R;

import java.util.ArrayList;
import java.util.List;

import org.sopcast.android.view.MyViewPager;

public class UserFragment extends BaseFragment implements View.OnTouchListener {
    public static final String TAG = StringCrypt.decrypt("");
    public MyViewPager loginPager;
    public LoginFragment loginFragment;
    public LoginSuccessFragment loginSuccessFragment;
    public List<Fragment> fragments;
    public UserPagerAdapter pagerAdapter;

    public UserFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, null);
        loginPager = rootView.findViewById(R.id.page_login);
        loginFragment = new LoginFragment();
        loginSuccessFragment = new LoginSuccessFragment();
        fragments = new ArrayList<Fragment>();
        // List.add(index, item) inserts at that position, so on an empty list pageIndexes[0] must
        // be 0, and pageIndexes[1] must then be 0 or 1.
        fragments.add(AppConstants.pageIndexes[0], loginFragment);
        fragments.add(AppConstants.pageIndexes[1], loginSuccessFragment);
        pagerAdapter = new UserPagerAdapter(this.getChildFragmentManager(), fragments);
        loginPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages attached whichever one is current.
        loginPager.setOffscreenPageLimit(2);
        loginPager.setOnTouchListener(this);
        //check session and show page accordingly
        if (Prefs.get(AppConstants.LOGIN_ERROR_CODE, -65535).intValue() == 0
                || Prefs.get(AppConstants.LOGIN_ERROR_CODE, -65535).intValue() == -12) {
            // Codes 0 and -12 open the logged-in page. Any other value, including the -65535
            // default for an unset key, opens the login page.
            loginPager.setCurrentItem(AppConstants.pageIndexes[1]);
        } else {
            loginPager.setCurrentItem(AppConstants.pageIndexes[0]);
        }

        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch before the pager sees it, which disables swipe
        // paging.
        return true;
    }

}
