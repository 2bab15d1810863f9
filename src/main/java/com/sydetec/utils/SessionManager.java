/*
 * Keeps the signed-in user's state in a private SharedPreferences file and sends the user to
 * LoginActivity when that state is absent or cleared. createLoginSession writes the org id, the
 * email and the logged-in flag; checkLogin reads the flag; logoutUser wipes the file. Each setter
 * applies its own edit, so a write is visible to reads at once and reaches disk in the background.
 */
package com.sydetec.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydetec.model.Constants;
import com.sydetec.sydetec.LoginActivity;

public class SessionManager {
    /**
     * All keys below live in this one file, which any code opening the same file name also sees.
     */
    private final SharedPreferences appPreference;
    private Context context;
    private static final String PREF_KEY_CURRENT_USER_EMAILID = "PREF_KEY_CURRENT_USER_EMAILID";
    private static final String PREF_KEY_CURRENT_USER_ORG_ID = "PREF_KEY_CURRENT_USER_ORG_ID";
    private static final String PREF_KEY_CURRENT_USER_IS_LOGGED_IN = "PREF_KEY_CURRENT_USER_IS_LOGGED_IN";
    private static final String PREF_KEY_CURRENT_USER_PASSWORD = "PREF_KEY_CURRENT_USER_PASSWORD";

    public SessionManager(Context context) {
        this.context = context;
        appPreference = context.getSharedPreferences(Constants.APP_SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(long orgId, String email) {
        // The org id and email are stored before the flag is set, so once checkLogin sees true,
        // both values are already present.
        setCurrentUserOrgId(orgId);
        setCurrentUserEmail(email);
        setCurrentUserLoginStatus(true);
    }

    /**
     * Checks the stored login status and sends the user back
     * to the login screen if user is not logged in
     */
    public void checkLogin() {
        if (!(getCurrentUserLoginStatus())) {
            Intent i = new Intent(context, LoginActivity.class);
            // NEW_TASK allows starting from a context that is not an Activity; CLEAR_TOP removes
            // activities above an existing LoginActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }


    /**
     * Clears the user settings and redirects to login activity
     */
    public void logoutUser() {
        // clear removes every key in the file, not only the four defined here, including the
        // stored password.
        appPreference.edit().clear().apply();
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void setCurrentUserEmail(String value) {
        appPreference.edit().putString(PREF_KEY_CURRENT_USER_EMAILID, value).apply();
    }

    public String getCurrentUserEmail() {
        // Returns null when no user has logged in, or after logout.
        return appPreference.getString(PREF_KEY_CURRENT_USER_EMAILID, null);
    }

    private void setCurrentUserOrgId(long value){
        appPreference.edit().putLong(PREF_KEY_CURRENT_USER_ORG_ID, value).apply();
    }

    public long getCurrentUserOrgId(){
        // A value of -1 means no org id is stored, as before login or after logout.
        return appPreference.getLong(PREF_KEY_CURRENT_USER_ORG_ID, -1);
    }

    public void setCurrentUserLoginStatus(boolean value) {
        appPreference.edit().putBoolean(PREF_KEY_CURRENT_USER_IS_LOGGED_IN, value).apply();
    }

    private boolean getCurrentUserLoginStatus() {
        return appPreference.getBoolean(PREF_KEY_CURRENT_USER_IS_LOGGED_IN, false);
    }

    public void setCurrentUserPassword(String value) {
        appPreference.edit().putString(PREF_KEY_CURRENT_USER_PASSWORD, value).apply();
    }

    public String getCurrentUserPassword() {
        return appPreference.getString(PREF_KEY_CURRENT_USER_PASSWORD, null);
    }

}
