/*
 * Lets the signed-in user replace their password. The button runs validateForm, and only if every
 * check passes does changePassword send the session email with the old and new passwords to the
 * user manager while a loading indicator shows. The outcome reaches this screen only through
 * changePasswordReceiver, which is registered in onResume and removed in onPause. A result
 * broadcast sent while the screen is paused is therefore not handled here. On success the user is
 * logged out and the screen closes; any other status shows a message and leaves the form open.
 */
package com.sydetec.sydetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydetec.model.AppResponseCode;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecUser;
import com.sydetec.services.UserManager;
import com.sydetec.services.impl.UserManagerImpl;
import com.sydetec.utils.CommonUtils;

/**
 * Extends DrawerActivity, so its layout lands inside the drawer's content frame, and
 * sessionManager, showLoading and logoutUser come from the superclass chain.
 */
public class ChangePasswordActivity extends DrawerActivity {
    private UserManager userManager;
    private EditText mCurrentPasswordText;
    private EditText mNewPasswordText;
    private EditText mConfirmNewPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is DrawerActivity's override, which inflates into the drawer's view_stub. It works
        // only because super.onCreate has already found view_stub; called earlier, it would add
        // nothing.
        setContentView(R.layout.activity_change_password);

        // Swaps the drawer icon for a back arrow, so the toolbar button goes back instead of
        // opening the drawer.
        showHomeAsUp();

        mCurrentPasswordText = findViewById(R.id.changePassword_text_currentPassword);
        mNewPasswordText = findViewById(R.id.changePassword_text_newPassword);
        mConfirmNewPasswordText = findViewById(R.id.changePassword_text_confirmNewPassword);
        Button mChngPwdBtn = findViewById(R.id.changePassword_btn_chngPwd);
        mChngPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( validateForm() ){
                    changePassword();
                }
            }
        });

        // The manager is created after the click listener is attached; this is fine because clicks
        // can only be delivered after onCreate returns.
        userManager = new UserManagerImpl(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen shows no options-menu items, not
        // even the drawer's cart item.
        return true;
    }

    /**
     * Method used to check if the user has enter valid details
     * @return true if all fields are valid
     */
    private boolean validateForm(){

        //Reset errors.
        mCurrentPasswordText.setError(null);
        mNewPasswordText.setError(null);
        mConfirmNewPasswordText.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Store the entered values.
        String currentPassword = mCurrentPasswordText.getText().toString();
        String newPassword = mNewPasswordText.getText().toString();
        String confirmNewPassword = mConfirmNewPasswordText.getText().toString();

        // Fields are checked bottom-up (confirm, new, current), and each failure overwrites
        // focusView. Focus therefore ends on the topmost field with an error: if current and
        // confirm are both empty, current gets focus.
        if (TextUtils.isEmpty(confirmNewPassword)) {
            mConfirmNewPasswordText.setError(getString(R.string.error_field_required));
            focusView = mConfirmNewPasswordText;
            cancel = true;
        }else if (!CommonUtils.isPasswordValid(confirmNewPassword)) {
            mConfirmNewPasswordText.setError(getString(R.string.error_invalid_password));
            focusView = mConfirmNewPasswordText;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPassword)) {
            mNewPasswordText.setError(getString(R.string.error_field_required));
            focusView = mNewPasswordText;
            cancel = true;
        }else if (!CommonUtils.isPasswordValid(newPassword)) {
            mNewPasswordText.setError(getString(R.string.error_invalid_password));
            focusView = mNewPasswordText;
            cancel = true;
        }

        if (TextUtils.isEmpty(currentPassword)) {
            mCurrentPasswordText.setError(getString(R.string.error_field_required));
            focusView = mCurrentPasswordText;
            cancel = true;
        }else if (!CommonUtils.isPasswordValid(currentPassword)) {
            mCurrentPasswordText.setError(getString(R.string.error_invalid_password));
            focusView = mCurrentPasswordText;
            cancel = true;
        }

        // The cross-field checks run only when every field passed on its own, and the else-if
        // means at most one of them is reported. Current versus new ignores case, so "Secret1" and
        // "secret1" count as equal and are rejected. New versus confirm must match exactly.
        if(cancel==false) {
            if (currentPassword.equalsIgnoreCase(newPassword)) {
                mNewPasswordText.setError(getString(R.string.error_change_password_current_equals_new));
                focusView = mNewPasswordText;
                cancel=true;
            }else if(!newPassword.equals(confirmNewPassword)){
                mConfirmNewPasswordText.setError(getString(R.string.error_change_password_new_unequal_confirm));
                focusView = mConfirmNewPasswordText;
                cancel = true;
            }
        }

        // Every branch that sets cancel also sets focusView, so focusView is non-null here
        // whenever cancel is true.
        if (cancel) {
            // There was an error; don't change the password and focus the
            // first form field with an error.
            focusView.requestFocus();
        }

        return !cancel;
    }

    /**
     * Method used to change password
     */
    private void changePassword(){
        // Re-reads the fields rather than taking them from validateForm. This is correct only
        // because it runs in the same click, right after validation succeeded.
        String currentPassword = mCurrentPasswordText.getText().toString();
        String newPassword = mNewPasswordText.getText().toString();

        SydeTecUser sydeTecUser = new SydeTecUser();
        sydeTecUser.setOrgEmailId(sessionManager.getCurrentUserEmail());
        sydeTecUser.setOldPassword(currentPassword);
        sydeTecUser.setPassword(newPassword);
        // The matching hideLoading is in onChangePasswordResult, so the indicator stays up until a
        // result broadcast is received.
        showLoading();
        userManager.changePassword(sydeTecUser);
    }

    /**
     * The broadcast must carry KEY_STATUS_CODE; a missing extra gives null, and the equals call
     * would throw NullPointerException. The code is compared against the name of an
     * AppResponseCode constant.
     */
    public void onChangePasswordResult(Intent intent) {
        hideLoading();
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        if( statusCode.equals(AppResponseCode.SUCCESS.name()) ){
            showMessage(R.string.success_change_password);
            // The session is ended before finish, and other status codes are mapped to a message
            // resource by CommonUtils.
            logoutUser();
            finish();
        }else{
            showMessage( CommonUtils.getStatusMessageResourceId(statusCode) );
        }
    }

    /**
     * A single receiver instance is created with the activity and reused for every register and
     * unregister pair.
     */
    BroadcastReceiver changePasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChangePasswordResult(intent);
        }
    };

    public void registerReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(changePasswordReceiver,
                new IntentFilter(Constants.CHANGE_PASSWORD_RESULT_IND));
    }

    public void unregisterReceiver(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changePasswordReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls balanced; registering
        // anywhere else would need its own matching unregister.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up button is handled, yet true is returned for every item. The superclass
        // handler, including its cart item, is never reached from this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
