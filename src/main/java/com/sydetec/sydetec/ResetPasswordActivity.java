/*
 * Collects an email address, checks it on the device and asks UserManager for a password reset,
 * then shows the outcome when a local broadcast reports back. The reset button runs
 * validateResetPwd and calls resetPassword only when it passes; resetPassword shows the loading
 * indicator, hides the keyboard and passes a SydeTecUser that holds only the email. The result
 * arrives as a local broadcast with the FORGOT_PWD_RESULT_IND action, and the receiver is
 * registered in onResume and removed in onPause, so results are handled only while the screen is
 * in the foreground.
 */
package com.sydetec.sydetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydetec.model.AppResponseCode;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecUser;
import com.sydetec.services.UserManager;
import com.sydetec.services.impl.UserManagerImpl;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.KeyboardUtils;

/**
 * Activity which hold view and view logic for Reset Password
 */
public class ResetPasswordActivity extends BaseActivity {

    /* UI Variables */
    private EditText mEmailEditText;

    /* User Manager Instance */
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Created with this activity as its context; the reset call reports back through a
        // broadcast, not a return value.
        mUserManager = new UserManagerImpl(this);
        mEmailEditText = findViewById(R.id.forgotPwd_editText_email);
        //Handling reset click listener
        Button mResetButton = findViewById(R.id.forgotPwd_editText_reset);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Checking validation to reset
                if(validateResetPwd()){
                    // The field is read again here, after validation has passed.
                    resetPassword(mEmailEditText.getText().toString());
                }
            }
        });

    }

    /**
     * Perform Reset Password operation
     * @param email
     */
    private void resetPassword(String email) {
        showLoading();
        KeyboardUtils.hideSoftInput(this);
        // Only the email is set on the user object sent for reset.
        SydeTecUser sydeTecUser = new SydeTecUser();
        sydeTecUser.setOrgEmailId(email);
        // Returns nothing; onResetPasswordResult is reached through resetPasswordReceiver when the
        // result broadcast arrives.
        mUserManager.resetPassword(sydeTecUser);
    }

    /**
     * Method to validate the reset password input
     *
     * @return
     */
    public boolean validateResetPwd() {
        boolean isCheckOk = true;
        View focusView = null;

        // Clears any error from an earlier attempt so that only current problems are shown.
        mEmailEditText.setError(null);
        String email = mEmailEditText.getText().toString();

        // Emptiness is checked first, so a blank field gets the required-field error and not the
        // invalid-email error.
        if (TextUtils.isEmpty(email)) {
            mEmailEditText.setError(getString(R.string.error_field_required));
            focusView = mEmailEditText;
            isCheckOk = false;
        } else if (!CommonUtils.isEmailValid(email)) {
            mEmailEditText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailEditText;
            isCheckOk = false;
        }
        // focusView is non-null here because every branch that clears isCheckOk also sets it.
        if (!isCheckOk) {
            focusView.requestFocus();
        }

        return isCheckOk;
    }

    /**
     * Update Ui with Reset Password response
     * @param intent
     */
    public void onResetPasswordResult(Intent intent) {
        // The loading indicator is hidden before the status is looked at, whatever the outcome.
        hideLoading();
        String responseStatus = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        // The status string is compared with the name of the SUCCESS constant; any other code is
        // turned into a message resource by CommonUtils.
        if (responseStatus.equals(AppResponseCode.SUCCESS.name())) {
            showMessage(R.string.success_reset_pwd);
        } else {
            // Notify appropriate error message
            showMessage(CommonUtils.getStatusMessageResourceId(responseStatus));
        }

    }

    /**
     * Receiver for Reset Password
     */
    BroadcastReceiver resetPasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResetPasswordResult(intent);
        }
    };

    public void registerReceiver() {
        // Only broadcasts whose action is FORGOT_PWD_RESULT_IND reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(resetPasswordReceiver, new IntentFilter(Constants.FORGOT_PWD_RESULT_IND));
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetPasswordReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
    }
}
