// Stand-in for the sign-in / subscription service behind SopCast.serviceManager, which is not rebuilt here.
// It knows no account until its caller adds one, and grants nothing by itself.
package org.sopcast.android;

import android.text.TextUtils;

import app.auth.AuthHolder;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, AuthHolder.AuthInfo> accounts = new HashMap<>();
    // the auth info (JSON) of the last login that found its account
    public String authInfo;
    // the account logged in, till exitFromService()
    public String session;

    // name: a username or a device's id; password null for a device
    public void addAccount(String name, String password, AuthHolder.AuthInfo info) {
        passwords.put(name, password);
        accounts.put(name, info);
    }

    // password null: a login by the device's id. -2 empty input, -11 unknown, -10 wrong password,
    // -12 disabled or past its end time, 0 logged in
    public int login(String name, String password) {
        if (TextUtils.isEmpty(name) || "".equals(password)) {
            return -2;
        }
        AuthHolder.AuthInfo info = accounts.get(name);
        if (info == null) {
            return -11;
        }
        if (password != null && !password.equals(passwords.get(name))) {
            return -10;
        }
        authInfo = new Gson().toJson(info);
        if (info.user.user_status == 0 || (info.user.EndTime > 0 && info.user.EndTime < System.currentTimeMillis())) {
            return -12;
        }
        session = name;
        return 0;
    }

    public void exitFromService() {
        session = null;
    }
}
