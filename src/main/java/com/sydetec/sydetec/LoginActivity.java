/*
 * Logs the user in, then preloads data in a fixed chain of requests. attemptLogin sends the
 * credentials, and each successful result broadcast triggers the next request: user details, then
 * the organization's addresses, then the product list, updating the loading message at each step.
 * Each handler stores its data through databaseHelper, and the last one opens ProductListActivity
 * and finishes this screen. Any failure hides the loading indicator, shows a status message and
 * stops the chain. If the session already holds an email and password, onCreate starts the chain
 * without user input.
 */
package com.sydetec.sydetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sydetec.model.AppResponseCode;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.model.SydeTecProduct;
import com.sydetec.model.SydeTecSession;
import com.sydetec.model.SydeTecUser;
import com.sydetec.services.AddressManager;
import com.sydetec.services.ProductManager;
import com.sydetec.services.UserManager;
import com.sydetec.services.impl.AddressManagerImpl;
import com.sydetec.services.impl.ProductManagerImpl;
import com.sydetec.services.impl.UserManagerImpl;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.KeyboardUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseActivity {
    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private UserManager mUserManager;
    private AddressManager mAddressManager;
    private ProductManager mProductManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mEmailView = findViewById(R.id.email);
        // The managers must exist before the auto-login at the end of onCreate, which uses
        // mUserManager.
        mUserManager = new UserManagerImpl(this);
        mAddressManager = new AddressManagerImpl(this);
        mProductManager = new ProductManagerImpl(this);

        Button mForgetPwdBtn = findViewById(R.id.login_btn_forgotPwd);
        mForgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(i);
            }
        });

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's done action or a plain enter key (IME_NULL) takes the same path
                // as the sign-in button. Returning true consumes the action even when validation
                // fails.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    if( validateLogin() ){
                        attemptLogin(mEmailView.getText().toString(), mPasswordView.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        TextView mUserRegTV = findViewById(R.id.login_text_signup);
        mUserRegTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent( LoginActivity.this , UserRegActivity.class);
                startActivity(i);
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( validateLogin() ){
                    attemptLogin(mEmailView.getText().toString(), mPasswordView.getText().toString());
                }
            }
        });

        // Auto-login skips validateLogin and uses the stored values directly. The stored password
        // is the one saved from the server's user details in onGetUserDetailsResult, and both
        // values must be non-empty.
        String email = sessionManager.getCurrentUserEmail();
        String password = sessionManager.getCurrentUserPassword();

        //Auto Login only if email and password are present in session
        if( !TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(password)) {
            attemptLogin(email, password);
        }
    }

    /**
     * There is one receiver per step of the login chain, each bound to its own result action.
     */
    public void registerReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(loginUserReceiver,
                new IntentFilter(Constants.LOGIN_USER_RESULT_IND));
        LocalBroadcastManager.getInstance(this).registerReceiver(getUserDetailsReceiver,
                new IntentFilter(Constants.GET_USER_DETAILS_RESULT_IND));
        LocalBroadcastManager.getInstance(this).registerReceiver(getAddressListReceiver,
                new IntentFilter(Constants.GET_ADDRESS_LIST_RESULT_IND));
        LocalBroadcastManager.getInstance(this).registerReceiver(getProductListReceiver,
                new IntentFilter(Constants.GET_PRODUCT_LIST_RESULT_IND));
    }

    public void unregisterReceiver(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginUserReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getUserDetailsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAddressListReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getProductListReceiver);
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

    public void onLoginUserResult(Intent intent) {
        String json = intent.getStringExtra(Constants.KEY_DATA_JSON);
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);

        // On success the loading indicator stays up and moves on to the next step. The login
        // session is created from the email and org id in the returned user, not from the typed
        // text.
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {

            SydeTecSession sydeTecSession = gsonBuilder.fromJson(json, SydeTecSession.class);
            databaseHelper.insertSession(sydeTecSession);
            // The session is recorded before the chain continues, so later screens such as
            // DrawerActivity can look up the organization by getCurrentUserEmail.
            sessionManager.createLoginSession(sydeTecSession.getUser().getOrgId(), sydeTecSession.getUser().getOrgEmailId());

            updateLoadingMessage(getString(R.string.text_fetching_user_details));
            getUserDetails(sydeTecSession.getUser().getOrgEmailId());

        } else {
            hideLoading();
            showMessage(CommonUtils.getStatusMessageResourceId( statusCode ));
        }

    }

    public void getUserDetails(String email) {
        SydeTecUser sydeTecUser = new SydeTecUser();
        sydeTecUser.setOrgEmailId(email);

        mUserManager.getUserDetails(sydeTecUser);
    }

    public void onGetUserDetailsResult(Intent intent) {
        String json = intent.getStringExtra(Constants.KEY_DATA_JSON);
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);

        // Like every handler in the chain, this requires a non-null KEY_STATUS_CODE extra.
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {

            SydeTecUser sydeTecUser = gsonBuilder.fromJson(json, SydeTecUser.class);
            databaseHelper.insertOrUpdateOrganization(sydeTecUser);
            // This password, returned by the server, is what the next onCreate auto-login will
            // submit.
            sessionManager.setCurrentUserPassword(sydeTecUser.getPassword());

            updateLoadingMessage(getString(R.string.text_fetching_address));
            SydeTecAddress sydeTecAddress = new SydeTecAddress();
            // Addresses are requested by the organization id from the fetched details, not by
            // email.
            sydeTecAddress.setOrgId( sydeTecUser.getOrgId() );
            mAddressManager.getUserAddressList(sydeTecAddress);

        } else {
            hideLoading();
            showMessage(CommonUtils.getStatusMessageResourceId( statusCode ));
        }

    }

    public void onGetAddressListResult(Intent intent){
        String json = intent.getStringExtra(Constants.KEY_DATA_JSON);
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);

        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {

            Type listType = new TypeToken<ArrayList<SydeTecAddress>>(){}.getType();
            List<SydeTecAddress> sydeTecAddressList = gsonBuilder.fromJson(json, listType);
            // All addresses are deleted before inserting, so the table mirrors the latest
            // response. Addresses missing from it are removed, and an empty list leaves the table
            // empty.
            databaseHelper.deleteAllAddresses();
            databaseHelper.insertOrUpdateAddresses(sydeTecAddressList);

            updateLoadingMessage(getString(R.string.text_fetching_products));
            mProductManager.getProductList();

        }else{
            hideLoading();
            showMessage(CommonUtils.getStatusMessageResourceId( statusCode ));
        }
    }

    private void onGetProductListResult(Intent intent){
        // Hidden before the status is checked, since this is the last step whether it succeeds or
        // fails.
        hideLoading();
        String json = intent.getStringExtra(Constants.KEY_DATA_JSON);
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);

        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {
            Type listType = new TypeToken<ArrayList<SydeTecProduct>>(){}.getType();
            List<SydeTecProduct> sydeTecProductList = gsonBuilder.fromJson(json, listType);
            // Products are replaced in full, the same way as addresses.
            databaseHelper.deleteAllProducts();
            databaseHelper.insertOrUpdateProducts(sydeTecProductList);

            Intent productListIntent = new Intent(LoginActivity.this, ProductListActivity.class);
            // CLEAR_TOP together with finish means Back from the product list does not return to
            // this login screen.
            productListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(productListIntent);
            finish();
        }else{
            hideLoading();
            showMessage(CommonUtils.getStatusMessageResourceId( statusCode ));
        }
    }

    /**
     * Password is checked before email, so when both fail the email field, checked last, receives
     * focus.
     */
    private boolean validateLogin(){
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }else if (!CommonUtils.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!CommonUtils.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so requestFocus always has a target
        // here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }

        return !cancel;
    }

    private void attemptLogin(String email, String password) {
        // The indicator is hidden again only by a failure handler or by the final product-list
        // handler.
        showLoading();

        KeyboardUtils.hideSoftInput(LoginActivity.this);

        // Removes any stored session for this email before the request. A session is inserted
        // again only in onLoginUserResult on success, so a failed attempt leaves none stored.
        databaseHelper.deleteSession(email);

        SydeTecUser sydeTecUser = new SydeTecUser();
        sydeTecUser.setOrgEmailId(email);
        // This user object carries only the email and password needed to log in.
        sydeTecUser.setPassword(password);

        mUserManager.loginUser(sydeTecUser);
    }

    /**
     * Each receiver only forwards the intent to its handler method. They are created with the
     * activity and reused across every register and unregister pair.
     */
    BroadcastReceiver loginUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginUserResult(intent);
        }
    };

    BroadcastReceiver getUserDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onGetUserDetailsResult(intent);
        }
    };

    BroadcastReceiver getAddressListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onGetAddressListResult(intent);
        }
    };

    BroadcastReceiver getProductListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onGetProductListResult(intent);
        }
    };
}
