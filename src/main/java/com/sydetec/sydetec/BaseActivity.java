/*
 * Gives each screen its shared helpers, set up in onCreate, so a subclass may use them only after
 * calling super.onCreate. Each screen tracks one loading dialog: showLoading closes any open one
 * before making a new one, and hideLoading and updateLoadingMessage act on the tracked dialog.
 * getAppSessionAsJSONObject reads the logged-in email from SessionManager, looks up that user's
 * session in the database and turns it into JSON with the screen's Gson.
 */
package com.sydetec.sydetec;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydetec.db.DatabaseHelper;
import com.sydetec.model.SydeTecSession;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.NetworkUtils;
import com.sydetec.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: the local database, the stored login, the app's Gson, and the loading,
 * message and alert dialogs that the screens share.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    protected DatabaseHelper databaseHelper;
    protected SessionManager sessionManager;
    protected Gson gsonBuilder;
    /**
     * The single loading dialog this screen tracks; null until the first showLoading.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        sessionManager = new SessionManager(this);
        gsonBuilder = CommonUtils.getGsonBuilder();
    }

    public void showLoading() {
        // Closes any earlier dialog first, because the field holds only one and a replaced dialog
        // could no longer be reached to close it.
        hideLoading();
        mLoadingDialog = CommonUtils.showLoadingDialog(this);
    }

    public void hideLoading() {
        // Does nothing before the first showLoading or once the dialog is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    public void updateLoadingMessage(String message) {
        // Ignored before the first showLoading.
        if (mLoadingDialog != null) {
            CommonUtils.updateLoadingMessage(mLoadingDialog, message);
        }
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Not cancellable, so back or an outside tap cannot dismiss it; the user must press the single
     * button.
     */
    public void showAlertDialog(String message, String positive, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setCancelable(false)
                .show();
    }

    public void showAlertDialog(String message, String positive, String negative, boolean cancelable,
                                DialogInterface.OnClickListener positiveListener,
                                DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Clears the stored login, shows the login screen and closes the screens behind it.
     */
    public void logoutUser() {
        sessionManager.logoutUser();
        // Runs after the stored login is cleared. It finishes this screen along with the screens
        // below it in the task that share its affinity.
        finishAffinity();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    /**
     * The stored session of the current user while it is valid, else null (no session is sent).
     */
    public JSONObject getAppSessionAsJSONObject() throws JSONException {
        String email = sessionManager.getCurrentUserEmail();
        // A null or empty email skips the database lookup and gives null.
        SydeTecSession session = TextUtils.isEmpty(email) ? null : databaseHelper.getSession(email);
        // Goes from Gson to text and then into a JSONObject, so the object uses the same field
        // names and date format as the app's other JSON.
        return session == null ? null : new JSONObject(gsonBuilder.toJson(session));
    }
}
