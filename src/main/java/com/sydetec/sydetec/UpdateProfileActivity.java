/*
 * Lets the logged-in user edit the organisation name, contact person and contact number, filled in
 * from the local organisation record. Edits that pass validation are sent through UserManager, and
 * a local broadcast carrying the status decides whether the record is saved locally and the
 * product list opened. The user object loaded in onCreate is changed by updateProfile and written
 * to the database on success, so its other fields go back with the values they were loaded with.
 * The result receiver is registered in onResume and removed in onPause.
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

public class UpdateProfileActivity extends DrawerActivity {

    private EditText mOrgNameText;
    private EditText mContactPersonText;
    private EditText mContactNumberText;
    private UserManager userManager;
    /**
     * The empty object is replaced in onCreate by the database lookup for the session email, which
     * may return null.
     */
    SydeTecUser user = new SydeTecUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_update_profile);
        showHomeAsUp();
        mOrgNameText = findViewById(R.id.updateProfile_text_orgName);
        mContactPersonText = findViewById(R.id.updateProfile_text_contact_person);
        mContactNumberText = findViewById(R.id.updateProfile_text_contactNo);
        user = databaseHelper.getOrganization(sessionManager.getCurrentUserEmail());
        if(user != null){
            mOrgNameText.setText(user.getOrgName());
            mContactPersonText.setText(user.getPrimaryContactPerson());
            // The number is stored as a long, so it is turned into text for the field.
            mContactNumberText.setText(String.valueOf(user.getPrimaryContactNo()));
        }
        Button mUpdateProfileBtn = findViewById(R.id.updateProfile_btn_update);
        mUpdateProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidForm()){
                    updateProfile();
                }
            }
        });
        // Needed only when the update button is clicked.
        userManager = new UserManagerImpl(this);
    }

    public boolean isValidForm(){
        View focusView = null;
        boolean formValidCheck = true;

        mOrgNameText.setError(null);
        mContactPersonText.setError(null);
        mContactNumberText.setError(null);

        // Store values at the time of the update attempt.
        String orgName = mOrgNameText.getText().toString();
        String contactPerson = mContactPersonText.getText().toString();
        String contactNumber = mContactNumberText.getText().toString();

        // Fields are checked from last to first so that, when several are empty, focus ends on the
        // last one assigned; with the org name and number empty, both show errors and focus goes
        // to the org name.
        if (TextUtils.isEmpty(contactNumber)) {
            mContactNumberText.setError(getString(R.string.error_field_required));
            focusView = mContactNumberText;
            formValidCheck = false;
        }
        if (TextUtils.isEmpty(contactPerson)) {
            mContactPersonText.setError(getString(R.string.error_field_required));
            focusView = mContactPersonText;
            formValidCheck = false;
        }
        if (TextUtils.isEmpty(orgName)) {
            mOrgNameText.setError(getString(R.string.error_field_required));
            focusView = mOrgNameText;
            formValidCheck = false;
        }

        // focusView is non-null here because each failing check sets it.
        if (!formValidCheck) {
            focusView.requestFocus();
        }
        return formValidCheck;
    }

    public void updateProfile(){
        showLoading();
        //Reading values after updation
        String orgName = mOrgNameText.getText().toString();
        String contactPerson = mContactPersonText.getText().toString();
        String contactNumber = mContactNumberText.getText().toString();
        //setting values entered
        user.setOrgName(orgName);
        user.setPrimaryContactPerson(contactPerson);
        // Parsed as a long, so leading zeros are lost: "0123" is stored as 123.
        user.setPrimaryContactNo(Long.parseLong(contactNumber));
        // The result comes back through updateProfileReceiver, not as a return value.
        userManager.updateProfile(user);

    }


    public void onUpdateProfileResult(Intent intent){
        hideLoading();
        String responseStatus = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        if (responseStatus.equals(AppResponseCode.SUCCESS.name())) {
            // The edited object is written locally only after the server reports success.
            databaseHelper.insertOrUpdateOrganization(user);
            showMessage(R.string.success_update_profile);
            Intent intentList = new Intent(UpdateProfileActivity.this, ProductListActivity.class);
            // CLEAR_TOP closes any activities above an existing product list in the task instead
            // of stacking a new copy on top.
            intentList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentList);
        } else {
            // Notify appropriate error message
            showMessage(CommonUtils.getStatusMessageResourceId(responseStatus));
        }
    }

    BroadcastReceiver updateProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUpdateProfileResult(intent);
        }
    };

    public void registerReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateProfileReceiver, new IntentFilter(Constants.UPDATE_USER_DETAILS_RESULT_IND));
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateProfileReceiver);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen shows no menu items, such as the
        // drawer's search.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow enabled by showHomeAsUp closes this screen; every item is reported as
            // handled.
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
