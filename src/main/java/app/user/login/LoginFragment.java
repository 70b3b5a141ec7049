/*
 * Drives the login screen, which offers either device login or a username and password form.
 * Clicks and D-pad keys from the buttons and text fields all reach onClick and onKey. These toggle
 * the username layout and call updateFormVisibility to show the matching controls and move focus.
 * Submitting the form checks the input, stores the credentials and login mode in Prefs, and sends
 * message 13 to SopCast.msgHandler; device login sends message 9 instead. showLoginError shows a
 * failure from a code kept in Prefs, and view updates wait until the fragment has resumed once.
 */
package app.user.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.fragment.BaseFragment;

import app.AppConstants;
import app.AppSettings;
import app.StringCrypt;
import app.util.Prefs;

import com.neoplayart.net.services.R;

import org.sopcast.android.SopCast;

public class LoginFragment extends BaseFragment
    implements OnClickListener, OnKeyListener
{

    public static final String TAG=StringCrypt.decrypt("");
    /**
     * Static accessor that returns the given fragment's username form layout.
     */
    public static RelativeLayout getUsernameLoginLayout(LoginFragment lf){
        return lf.usernameLoginLayout;
    }

    public ImageView userIcon;
    public Button deviceLoginButton;
    public Button usernameLoginButton;
    public RelativeLayout usernameLoginLayout;

    public EditText username_edit_view;
    public EditText password_edit_view;
    public Button usernameLoginSubmitButton;
    public String username;
    public String password;

    public TextView errorText;

    /**
     * Set true on the first onResume and never set back to false here; while it is false,
     * updateFormVisibility leaves every view untouched.
     */
    public boolean resumed = false;

    public LoginFragment()
    {
        super();
    }

    @Override
    public void onStart()
    {
        StringCrypt.decrypt("");
        super.onStart();
        // On the very first start this runs before onResume sets resumed, so it returns at once;
        // on later starts it reapplies the layout and focus.
        updateFormVisibility();
    }

    @Override
    public void onResume()
    {
        StringCrypt.decrypt("");
        super.onResume();
        resumed = true;
    }

    /**
     * Maps the login error code stored in Prefs to a message and shows it in errorText; codes with
     * no case leave the error view as it was.
     */
    public void showLoginError()
    {
        String errorMessage = "";
        // The default of -65535 matches no case, so when no code is stored errorMessage stays
        // empty and nothing is shown.
        int err = Prefs.get(AppConstants.LOGIN_ERROR_CODE, -65535);
        switch (err)
        {
            case -2:
                errorMessage = getString(R.string.no_input_data_err);
                break;
            case -1:
                errorMessage = getString(R.string.server_err);
                break;
            case -10:
                errorMessage = getString(R.string.password_err);
                break;
            case -11:
                errorMessage = getString(R.string.no_such_accout_err);
                break;
            case -12:
                errorMessage = getString(R.string.disabled_or_expired_err);
                break;
        }

        if (!errorMessage.equals(""))
        {
            errorText.setText(errorMessage);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the controls match the current mode and moves focus to the first control the user
     * should act on.
     */
    public void updateFormVisibility()
    {
        if (!resumed)
        {
            StringCrypt.decrypt("");
            return;
        }

        // With device login turned off, the username form is forced visible whatever its current
        // state, so the back key in onKey cannot hide it for long.
        if (!AppSettings.DEVICE_LOGIN_ENABLED)
        {

            userIcon.setVisibility(View.GONE);
            deviceLoginButton.setVisibility(View.GONE);
            usernameLoginButton.setVisibility(View.GONE);
            usernameLoginLayout.setVisibility(View.VISIBLE);
            StringCrypt.decrypt("");

            username_edit_view.requestFocusFromTouch();
            username_edit_view.requestFocus();
            return;
        }

        // With device login on, the form's own visibility, set by onClick or onKey, decides which
        // set of controls appears.
        if (usernameLoginLayout.getVisibility() == View.VISIBLE)
        {// username form shown
            userIcon.setVisibility(View.GONE);
            deviceLoginButton.setVisibility(View.GONE);
            usernameLoginButton.setVisibility(View.GONE);

            username_edit_view.requestFocusFromTouch();
            username_edit_view.requestFocus();

        } else
        {// username form NOT shown,show device_id login
            userIcon.setVisibility(View.VISIBLE);
            deviceLoginButton.setVisibility(View.VISIBLE);
            usernameLoginButton.setVisibility(View.VISIBLE);

            userIcon.setVisibility(View.VISIBLE);
            // requestFocusFromTouch takes the view out of touch mode so that focus is visible for
            // D-pad use; requestFocus then gives it focus.
            deviceLoginButton.requestFocusFromTouch();
            deviceLoginButton.requestFocus();

        }
        StringCrypt.decrypt("");
        return;
    }

    @Override
    public void onClick(View view)
    {
        // Buttons are matched by view id, so each of the three registered buttons needs a distinct
        // id.
        if (view.getId() == deviceLoginButton.getId())
        {

            // Device login does nothing here except pass message 9 to the shared handler.
            SopCast.msgHandler.sendEmptyMessage(9);
        }else 
        if (view.getId() == usernameLoginSubmitButton.getId())
        {
            // Hides any earlier error before the new attempt is checked.
            errorText.setVisibility(View.INVISIBLE);

            username = username_edit_view.getText().toString().trim();
            password = password_edit_view.getText().toString().trim();

            // Both fields are checked after trimming, and each needs at least 4 characters: "  abc
            // " becomes "abc", has length 3, and is rejected with the too-short toast.
            if (TextUtils.isEmpty(username))
            {
                SopCast.showToastRes(R.string.username_cannot_blank);
                return;
            } else
                if (username.length() < 4)
                {
                    SopCast.showToast(String.format(getString(R.string.username_too_short), 4),Toast.LENGTH_SHORT);
                    return;
                }

            if (TextUtils.isEmpty(password))
            {
                SopCast.showToastRes(R.string.password_cannot_blank);
                return;
            } else
                if (password.length() < 4)
                {
                    SopCast.showToast(String.format(getString(R.string.password_too_short), 4),Toast.LENGTH_SHORT);
                    return;
                }

            // When the marker string is not found in the username, AppSettings.USERNAME_SUFFIX is
            // appended before the username is stored; onCreateView strips the suffix again for
            // display.
            if (username.indexOf(StringCrypt.decrypt("")) == -1)
            {

                username += AppSettings.USERNAME_SUFFIX;
            }
            StringCrypt.decrypt("");

            //Preferred login mode
            Prefs.put(AppConstants.LOGIN_MODE, 1);

            // These values must be in Prefs before message 13 is sent, because that message is
            // what starts the login.
            Prefs.put(AppConstants.USERNAME, username);
            Prefs.put(AppConstants.PASSWORD, password);
  
            SopCast.msgHandler.sendEmptyMessage(13);

        } else
            if (view.getId() == usernameLoginButton.getId())
            {
                // Opens the username form; updateFormVisibility then hides the device controls and
                // focuses the username field.
                usernameLoginLayout.setVisibility(View.VISIBLE);

                updateFormVisibility();
            }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        int callerId = view.getId();
        // Only the first ACTION_DOWN of a key press is handled here; repeats and key-up events go
        // to BaseFragment.onKey.
        boolean firstShot = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        if (firstShot)
        {

            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // Back closes an open username form and returns to the device login buttons, and
                // the press is consumed; if the form is already hidden, the event falls through.
                if (usernameLoginLayout.getVisibility() == View.VISIBLE)
                {
                    usernameLoginLayout.setVisibility(View.GONE);
                    updateFormVisibility();
                    return true;
                }
            }

            if (callerId == deviceLoginButton.getId())
            {

                // Up on the device button is consumed so that focus cannot leave it upward.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                {
                    deviceLoginButton.requestFocus();
                    deviceLoginButton.setSelected(true);
                    return true;

                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                // navigation

                // text field part functionality
                if (callerId == username_edit_view.getId())
                {
                    // In a non-empty text field, Left with the caret after the start returns false
                    // so the EditText moves the caret; at the start, or in an empty field, focus
                    // leaves for the menu.
                    if (username_edit_view.getText().length() > 0)
                    {
                        if (username_edit_view.getSelectionStart() > 0)
                        {
                            return false;// handled by EditText
                        }
                    }
                } else
                    if (callerId == password_edit_view.getId())
                    {
                        if (password_edit_view.getText().length() > 0)
                        {
                            if (password_edit_view.getSelectionStart() > 0)
                            {
                                return false;// handled by EditText
                            }
                        }
                    }
                // Assumes the host activity is SopCast; Left from any control in this fragment
                // ends on the activity's user menu button.
                SopCast app =
                    (SopCast) getActivity();
                app.userMenuButton.requestFocus();
                app.userMenuButton.setChecked(true);

                return true;
            } else
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    // navigation

                    // text field part functionality
                    if (callerId == username_edit_view.getId())
                    {
                        // Right moves the caret while it is before the end of the text; at the
                        // end, or in an empty field, the key is consumed so focus stays put.
                        if (username_edit_view.getText().length() > 0)
                        {
                            if (username_edit_view.getSelectionStart() < username_edit_view.getText().length())
                            {
                                return false;// handled by EditText
                            }
                        }
                    } else
                        if (callerId == password_edit_view.getId())
                        {
                            if (password_edit_view.getText().length() > 0)
                            {
                                if (password_edit_view.getSelectionStart() < password_edit_view.getText().length())
                                {
                                    return false;// handled by EditText
                                }
                            }
                        }

                    return true;
                }

        }

        return super.onKey(view, keyCode, event);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       

        View view = inflater.inflate(R.layout.userviewpager_login, null);

        userIcon = view.findViewById(R.id.userlogin_icon);
        deviceLoginButton = view.findViewById(R.id.deviceId_login_btn);
        usernameLoginButton = view.findViewById(R.id.username_login_btn);

        usernameLoginLayout = view.findViewById(R.id.username_login_layout);

        username_edit_view = view.findViewById(R.id.et_username);
        // Lets the username field take focus while in touch mode, which the requestFocusFromTouch
        // calls rely on.
        username_edit_view.setFocusableInTouchMode(true);
        password_edit_view = view.findViewById(R.id.et_password);
        usernameLoginSubmitButton = view.findViewById(R.id.username_login_submit_btn);
        errorText = view.findViewById(R.id.login_error);

        errorText.setVisibility(View.INVISIBLE);

        // One instance serves as click and key listener for all its controls, so onClick and onKey
        // tell the callers apart by id.
        deviceLoginButton.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        usernameLoginSubmitButton.setOnClickListener(this);

        deviceLoginButton.setOnKeyListener(this);
        usernameLoginButton.setOnKeyListener(this);
        usernameLoginSubmitButton.setOnKeyListener(this);
        username_edit_view.setOnKeyListener(this);
        password_edit_view.setOnKeyListener(this);
        // Returns false, so touches go on to normal handling and the click listener still fires.
        usernameLoginButton.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent)
            {
                return false;
            }
        });
        // Prefills the last stored username with the suffix removed, e.g. a stored "name" plus
        // suffix shows as "name".
        username_edit_view.setText(Prefs.get(AppConstants.USERNAME, "").replace(AppSettings.USERNAME_SUFFIX, ""));
        // Puts the caret at the end, so Right in this field is consumed at once and Left starts
        // moving the caret.
        username_edit_view.setSelection(username_edit_view.getText().length());
        
        // Returns early on the first creation because resumed is still false.
        updateFormVisibility();

        return view;
    }

}
