/*
 * Persists the logged-in user and the saved sign-in fields in the app's default SharedPreferences,
 * taking every key from string resources through the stored Context. The user is stored as one
 * Gson JSON string, while the credentials are four separate entries that are written and read
 * together as a set.
 */
package com.belrilin.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.belrilin.Models.UserInfo;
import com.belrilin.infosense.R;

public class PrefsManager {

    private final String tag = "PrefsManager";
    private Context context = null;
    private final SharedPreferences prefs;

    public PrefsManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = prefs.edit();
        String json = new Gson().toJson(userInfo);
        // apply() writes to disk in the background but updates the in-memory prefs at once, so a
        // getUserInfo call right afterwards already sees the new JSON.
        editor.putString(context.getResources().getString(R.string.current_logged_in_user), json);
        editor.apply();
    }

    public UserInfo getUserInfo() {
        String json = prefs.getString(context.getResources().getString(R.string.current_logged_in_user), "");
        // With nothing saved the default is the empty string, and Gson returns null for empty
        // input; the check below turns that into a blank UserInfo, so callers never receive null.
        UserInfo userInfo = new Gson().fromJson(json, UserInfo.class);
        if (userInfo == null)
            userInfo = new UserInfo();

        return userInfo;
    }

    public void saveCredentials(boolean checked, String user_name, int user_account, String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(R.string.sp_checked), checked);
        editor.putInt(context.getResources().getString(R.string.sp_user_account_no), user_account);
        editor.putString(context.getResources().getString(R.string.sp_user_name), user_name);
        editor.putString(context.getResources().getString(R.string.sp_password), password);
        editor.apply();
    }

    /**
     * Returns a fixed four-slot array that callers must cast by position: [0] Boolean checked, [1]
     * Integer account number, [2] user name, [3] password.
     */
    public Object[] getCredentials() {
        boolean checked = false;
        String user_name = "", password = "";
        int user_account = 0;
        Object[] objects = new Object[4];
        try {
            checked = prefs.getBoolean(context.getResources().getString(R.string.sp_checked), false);
            user_account = prefs.getInt(context.getResources().getString(R.string.sp_user_account_no), 0);
            user_name = prefs.getString(context.getResources().getString(R.string.sp_user_name), "");
            password = prefs.getString(context.getResources().getString(R.string.sp_password), "");
        } catch (Exception e) {
            // A read failure, such as a key stored under another type raising ClassCastException,
            // resets the first three values; password is read last, so it still holds its initial
            // value here.
            user_name = "";
            checked = false;
            user_account = 0;
        }
        objects[0] = checked;
        objects[1] = user_account;
        objects[2] = user_name;
        objects[3] = password;
        return objects;
    }
}
