/*
 * Runs the organisation sign-up screen. A button click validates five form fields, builds a
 * SydeTecUser and passes it to UserManagerImpl. The result arrives later as a local broadcast on
 * REGISTER_USER_RESULT_IND. The receiver is registered in onResume and removed in onPause, so only
 * a resumed activity handles it. onRegisterUserResult hides the loading indicator, then either
 * confirms and returns to LoginActivity or shows a message looked up from the status code.
 */
package com.sydetec.sydetec;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class UserRegActivity extends BaseActivity {

    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Request code passed to both ActivityCompat.requestPermissions calls in requestPermissions.
     */
    private final int APP_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1001;

    // Keys for storing activity state in the Bundle.
    private final static String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private final static String KEY_LOCATION = "location";
    private final static String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    // Location updates intervals in milliseconds
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    private EditText mOrgName;
    private EditText mOrgEmailId;
    private EditText mPrimaryContactPerson;
    private EditText mPrimaryContactNumber;
    private EditText mPassword;

    /**
     * Built once in onCreate with this activity; registerUser sends each valid form through it.
     */
    private UserManager mUserManager;

    // Keeps track of location updates
    private Boolean mRequestingLocationUpdates;

    // Time when the location was updated
    private String mLastUpdateTime;

    /**
     * Binds the form fields and wires the button to registerUser. Both location fields must be
     * non-null before the first onSaveInstanceState, because that method unboxes the Boolean. The
     * saved bundle is never read back here, so the values reset on every create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_user);

        mOrgName = findViewById(R.id.org_name_text);
        mOrgEmailId = findViewById(R.id.org_emailid_text);
        mPrimaryContactPerson = findViewById(R.id.primary_contact_person_text);
        mPrimaryContactNumber = findViewById(R.id.primary_contact_number);
        mPassword = findViewById(R.id.password);
        Button mRegisterButton = findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

        mUserManager = new UserManagerImpl(UserRegActivity.this);
        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";
    }

    /**
     * A field initializer, so the same receiver instance is used by registerReceiver and
     * unregisterReceiver across every resume and pause.
     */
    BroadcastReceiver registerUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRegisterUserResult(intent);
        }
    };

    /**
     * Runs on the main thread when the broadcast arrives. The status extra is compared with the
     * enum constant's name, so the sender must put a string such as "SUCCESS". An intent without
     * that extra leaves statusCode null, and equals then throws NullPointerException.
     */
    public void onRegisterUserResult(Intent intent) {
        // Hidden before the branch so the spinner started in registerUser ends on success and on
        // failure alike.
        hideLoading();

        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {
            showAlertDialog(getString(R.string.alert_message_user_reg_success),
                    getString(R.string.alert_action_user_reg_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(UserRegActivity.this, LoginActivity.class);
                            // CLEAR_TOP reuses a LoginActivity already in the task and drops the
                            // activities above it. The finish call also closes this form, so back
                            // does not return to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            UserRegActivity.this.finish();
                        }
                    });
        } else {
            // Any other code, such as USER_WITH_EMAIL_ALREADY_EXISTS, is mapped by CommonUtils to
            // a string resource and shown.
            showMessage(CommonUtils.getStatusMessageResourceId(statusCode));
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // putBoolean unboxes the Boolean field, which is why onCreate sets it to false.
        savedInstanceState.putBoolean(KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
        savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume registers and onPause unregisters, so results are received only while the
        // activity is in the foreground. A local broadcast sent while paused is not queued and
        // never reaches this activity.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister receiver on activity pause
        unregisterReceiver();
    }

    public void registerReceiver(){

        // The filter matches only the registration result action, so other local broadcasts do not
        // reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(registerUserReceiver,
                new IntentFilter(Constants.REGISTER_USER_RESULT_IND));
    }

    public void unregisterReceiver(){
        // Removes every registration of this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registerUserReceiver);
    }

    /**
     * Checks run from the bottom field up. When several are invalid, every bad field gets an error
     * marker, and focusView ends on the topmost one. Example: with org name and contact number
     * both empty, both are marked and focus lands on org name.
     */
    public void registerUser() {
        // Reset errors.
        mOrgName.setError(null);
        mOrgEmailId.setError(null);
        mPrimaryContactPerson.setError(null);
        mPrimaryContactNumber.setError(null);
        mPassword.setError(null);

        String orgName = mOrgName.getText().toString();
        String orgEmailId = mOrgEmailId.getText().toString();
        String primaryContactPerson = mPrimaryContactPerson.getText().toString();
        String primaryContactNumber = mPrimaryContactNumber.getText().toString();
        String password = mPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !CommonUtils.isPasswordValid(password)) {
            mPassword.setError(getString(R.string.error_invalid_password));
            focusView = mPassword;
            cancel = true;
        }

        // Check for a valid primary contact number
        if (TextUtils.isEmpty(primaryContactNumber)) {
            mPrimaryContactNumber.setError(getString(R.string.error_field_required));
            focusView = mPrimaryContactNumber;
            cancel = true;
        }

        // Check for a valid primary contact person
        if (TextUtils.isEmpty(primaryContactPerson)) {
            mPrimaryContactPerson.setError(getString(R.string.error_field_required));
            focusView = mPrimaryContactPerson;
            cancel = true;
        }

        // Check for a valid email address.
        if (!CommonUtils.isEmailValid(orgEmailId)) {
            mOrgEmailId.setError(getString(R.string.error_invalid_email));
            focusView = mOrgEmailId;
            cancel = true;
        }

        // Check for a valid org name.
        if (TextUtils.isEmpty(orgName)) {
            mOrgName.setError(getString(R.string.error_field_required));
            focusView = mOrgName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Shown before the request is sent. Only onRegisterUserResult in this class hides it
            // again.
            showLoading();

            KeyboardUtils.hideSoftInput(UserRegActivity.this);

            SydeTecUser user = new SydeTecUser();
            user.setOrgName(orgName);
            user.setOrgEmailId(orgEmailId);
            user.setPrimaryContactPerson(primaryContactPerson);
            // The number field is checked only for emptiness. If the field accepts text such as
            // "12a", or a value above Long.MAX_VALUE, parseLong throws NumberFormatException here.
            user.setPrimaryContactNo(Long.parseLong(primaryContactNumber));
            user.setPassword(password);
            // New registrations always start inactive.
            user.setActive(false);
            // Nothing is read back from this call. The outcome is handled in onRegisterUserResult
            // when the REGISTER_USER_RESULT_IND broadcast arrives.
            mUserManager.registerUser(user);
        }
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only PERMISSION_GRANTED yields true; a denied state returns false.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system says a rationale is due, a dialog explains it first. Allow then asks for the
     * permission, and deny shows the service-area notice, which leads back to login. Without a
     * rationale it asks directly. Either way the answer comes back under
     * APP_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            showAlertDialog(getString(R.string.alert_action_location_message),
                    getString(R.string.alert_action_location_allow),
                    getString(R.string.alert_action_location_deny),
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UserRegActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    APP_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLocationAlert();
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    APP_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Its only button clears back to LoginActivity and finishes this screen, the same exit as a
     * successful registration.
     */
    private void showLocationAlert() {
        showAlertDialog("Currently we are operational in Bhubaneswar only. We will intimate you once we start our operations in your city.",
                getString(R.string.alert_action_location_okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UserRegActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        UserRegActivity.this.finish();
                    }
                });
    }
}
