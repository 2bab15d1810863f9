/*
 * Creates a new address or edits an existing one. The mode depends on whether the launching intent
 * carries an address id that the local database can find. Saving validates the form, copies the
 * field values into the held SydeTecAddress, shows a loading state and hands the address to
 * AddressManager. The result comes back as a local broadcast, which is received only between
 * onResume and onPause. On success the address is written to the local database and the screen
 * closes. When the saved address is the default, resetDefaultAddress is called for its
 * organisation id before the insert.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydetec.model.AppResponseCode;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.model.SydeTecUser;
import com.sydetec.services.AddressManager;
import com.sydetec.services.impl.AddressManagerImpl;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.KeyboardUtils;

import java.util.Collections;

public class AddressCreateActivity extends DrawerActivity {

    public static final String TAG = AddressCreateActivity.class.getSimpleName();

    private EditText mAddressLine1;
    private EditText mAddressLine2;
    private Spinner mCity;
    private EditText mPincode;
    private CheckBox mIsDefaultAddress;
    /**
     * In edit mode this holds the address loaded from the database; in create mode it is a fresh
     * instance. validateAddress fills it in place, and onUpdateAddressResult stores this same
     * object.
     */
    private SydeTecAddress sydeTecAddress;
    private AddressManager addressManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_address_create);
        showHomeAsUp();
        mAddressLine1 = findViewById(R.id.address_text_addressline1);
        mAddressLine2 = findViewById(R.id.address_text_addressline2);
        mCity = findViewById(R.id.address_spinner_city);
        mPincode = findViewById(R.id.address_text_pincode);
        mIsDefaultAddress = findViewById(R.id.address_checkbox_default);
        Button mSaveAddressBtnCreate = findViewById(R.id.address_btn_add);
        addressManager = new AddressManagerImpl(this);
        // -1 is the value used when the extra is missing, and it means create mode. An id the
        // database cannot find also ends in create mode, because sydeTecAddress stays null.
        long addressId = getIntent().getLongExtra(Constants.ADDRESS_ID, -1);
        if (addressId != -1) {
            sydeTecAddress = databaseHelper.getAddressById(addressId);
        }
        if (sydeTecAddress != null) {
            mAddressLine1.setText(sydeTecAddress.getAddressLine1());
            mAddressLine2.setText(sydeTecAddress.getAddressLine2());
            // The spinner holds city names, so the stored city is turned into its adapter index in
            // order to select it.
            mCity.setSelection(((ArrayAdapter<String>) mCity.getAdapter()).getPosition(sydeTecAddress.getCity()));
            mPincode.setText(sydeTecAddress.getPincode());
            // Hiding the checkbox for the current default keeps it from being unticked here;
            // validateAddress then keeps the stored default flag.
            if (sydeTecAddress.getIsDefaultAddress()) {
                mIsDefaultAddress.setVisibility(View.GONE);
            }
            mSaveAddressBtnCreate.setText(R.string.action_update_address);
            mSaveAddressBtnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateAddress();
                }
            });
        } else {
            sydeTecAddress = new SydeTecAddress();
            mSaveAddressBtnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAddress();
                }
            });
        }
    }

    /**
     * Both receivers are registered only from onResume to onPause, so a result broadcast while the
     * screen is paused is not delivered to them.
     */
    BroadcastReceiver createAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCreateAddressResult(intent);
        }
    };
    BroadcastReceiver updateAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUpdateAddressResult(intent);
        }
    };

    public void registerReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(createAddressReceiver,
                        new IntentFilter(Constants.CREATE_ADDRESS_RESULT_IND));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(updateAddressReceiver,
                        new IntentFilter(Constants.UPDATE_ADDRESS_RESULT_IND));
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(createAddressReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(updateAddressReceiver);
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

    /**
     * Handles the create result. On success the JSON carries the saved address, including the id
     * handed back to the caller through setResult. On failure the status code is mapped to a
     * message and the form stays open.
     */
    public void onCreateAddressResult(Intent intent) {
        hideLoading();
        String addressJson = intent.getStringExtra(Constants.KEY_DATA_JSON);
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {
            SydeTecAddress sydeTecAddress = gsonBuilder.fromJson(addressJson, SydeTecAddress.class);
            // The reset is called before the insert, so the new address is written after the reset
            // for its organisation.
            if (sydeTecAddress.getIsDefaultAddress()) {
                databaseHelper.resetDefaultAddress(sydeTecAddress.getOrgId());
            }
            databaseHelper.insertOrUpdateAddresses(Collections.singletonList(sydeTecAddress));
            showMessage(R.string.address_create_successful);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Constants.ADDRESS_ID, sydeTecAddress.getAddressId());
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            showMessage(CommonUtils.getStatusMessageResourceId(statusCode));
        }
    }

    /**
     * The update broadcast carries no address, so after success the locally edited sydeTecAddress
     * field is what gets stored.
     */
    public void onUpdateAddressResult(Intent intent) {
        hideLoading();
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {
            if (sydeTecAddress.getIsDefaultAddress()) {
                databaseHelper.resetDefaultAddress(sydeTecAddress.getOrgId());
            }
            databaseHelper.insertOrUpdateAddresses(Collections.singletonList(sydeTecAddress));
            showMessage(R.string.address_update_successful);
            finish();
        } else {
            showMessage(CommonUtils.getStatusMessageResourceId(statusCode));
        }
    }

    /**
     * Returns whether all three text fields are filled; the city comes from the spinner and is not
     * checked. The address object is filled with the current values even when validation fails.
     */
    public boolean validateAddress() {
        // Reset errors.
        mAddressLine1.setError(null);
        mAddressLine2.setError(null);
        mPincode.setError(null);

        // Store values at the time of the create address attempt.
        String addressLine1Str = mAddressLine1.getText().toString();
        String addressLine2Str = mAddressLine2.getText().toString();
        String city = mCity.getSelectedItem().toString();
        String pincode = mPincode.getText().toString();
        boolean isDefaultAddress;
        // A hidden checkbox means an existing default address is being edited, so its flag is kept
        // instead of reading the unseen box.
        if (mIsDefaultAddress.getVisibility() == View.VISIBLE) {
            isDefaultAddress = mIsDefaultAddress.isChecked();
        } else {
            isDefaultAddress = sydeTecAddress.getIsDefaultAddress();
        }

        View focusView = null;
        boolean allValid = true;

        // Check for a valid pincode.
        if (TextUtils.isEmpty(pincode)) {
            mPincode.setError(getString(R.string.error_field_required));
            focusView = mPincode;
            allValid = false;
        }
        // Check for a valid address line 2.
        if (TextUtils.isEmpty(addressLine2Str)) {
            mAddressLine2.setError(getString(R.string.error_field_required));
            focusView = mAddressLine2;
            allValid = false;
        }
        // Check for a valid address line 1.
        if (TextUtils.isEmpty(addressLine1Str)) {
            mAddressLine1.setError(getString(R.string.error_field_required));
            focusView = mAddressLine1;
            allValid = false;
        }

        // The organisation id comes from the user record found by the session's email, and it is
        // set on every attempt, whether create or update.
        SydeTecUser currentUser = databaseHelper.getOrganization(sessionManager.getCurrentUserEmail());

        sydeTecAddress.setAddressLine1(addressLine1Str);
        sydeTecAddress.setAddressLine2(addressLine2Str);
        sydeTecAddress.setCity(city);
        sydeTecAddress.setPincode(pincode);
        sydeTecAddress.setIsDefaultAddress(isDefaultAddress);
        sydeTecAddress.setOrgId(currentUser.getOrgId());

        // focusView is non-null here because allValid only turns false together with an assignment
        // to it.
        if (!allValid) {
            focusView.requestFocus();
        }
        return allValid;
    }

    /**
     * The manager's result arrives later through updateAddressReceiver, which hides the loading
     * state again.
     */
    public void updateAddress() {
        if (validateAddress()) {
            showLoading();
            KeyboardUtils.hideSoftInput(this);
            addressManager.updateAddress(sydeTecAddress);
        }
    }

    /**
     * Same flow as updateAddress, except the result arrives through createAddressReceiver.
     */
    public void createAddress() {
        if (validateAddress()) {
            showLoading();
            KeyboardUtils.hideSoftInput(this);
            addressManager.createAddress(sydeTecAddress);
        }
    }

    /**
     * Returns true without inflating any items here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
