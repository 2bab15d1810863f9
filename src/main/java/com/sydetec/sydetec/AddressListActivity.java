/*
 * Lists the current organisation's addresses and lets the user edit or delete one. When started
 * for selection, it also lets the user pick one and returns its id. Rows are loaded from the local
 * database each time the screen starts and are kept in sydeTecAddressList. AddressAdapter reads
 * that list directly, so every change to it is followed by a notify call. A deletion is confirmed
 * in a dialog, sent through AddressManager, and applied locally only when the delete result
 * broadcast reports success.
 */
package com.sydetec.sydetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.sydetec.model.AppResponseCode;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.services.AddressManager;
import com.sydetec.services.impl.AddressManagerImpl;
import com.sydetec.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends DrawerActivity {

    /**
     * The request code checked in onActivityResult for a returned new address.
     */
    public static final int REQUEST_ADDRESS_CREATION = 1;
    /**
     * Shared with the adapter as the same object, so the positions the adapter reports index into
     * this list.
     */
    private List<SydeTecAddress> sydeTecAddressList;
    private AddressAdapter mAddressListAdapter;
    private AddressManager mAddressManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_address_list);
        showHomeAsUp();
        boolean isAddressSelection = getIntent().getBooleanExtra(Constants.IS_ADDRESS_SELECTION, false);
        mAddressManager = new AddressManagerImpl(this);
        RecyclerView mAddressRecyclerList = findViewById(R.id.address_recycler_list);
        mAddressRecyclerList.setHasFixedSize(false);
        mAddressRecyclerList.setLayoutManager(new LinearLayoutManager(this));
        mAddressRecyclerList.setItemAnimator(new DefaultItemAnimator());
        sydeTecAddressList = new ArrayList<>();
        mAddressListAdapter = new AddressAdapter(sydeTecAddressList, isAddressSelection, new AddressAdapter.AddressAdapterListener() {
            @Override
            public void onEditAddressClickListener(int adapterPosition) {
                // Opens the edit screen with the address id; onStart reloads the rows from the
                // database when this screen starts again.
                Intent intent = new Intent(AddressListActivity.this, AddressCreateActivity.class);
                intent.putExtra(Constants.ADDRESS_ID, sydeTecAddressList.get(adapterPosition).getAddressId());
                startActivity(intent);
                mAddressListAdapter.notifyItemChanged(adapterPosition);
            }

            @Override
            public void onDeleteAddressClickListener(int adapterPosition) {
                deleteAddress(sydeTecAddressList.get(adapterPosition));
            }

            @Override
            public void onAddressSelectClickListener(int adapterPosition) {
                // Used in selection mode: the chosen address id is returned to the caller and this
                // screen closes.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(Constants.ADDRESS_ID, sydeTecAddressList.get(adapterPosition).getAddressId());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        mAddressRecyclerList.setAdapter(mAddressListAdapter);
        TextView mCreateAddress = findViewById(R.id.address_text_create);
        mCreateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without an id, so the create screen runs in create mode.
                Intent intent = new Intent(getApplicationContext(), AddressCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Registered in onResume and removed in onPause, so delete results broadcast while the screen
     * is paused are not handled here.
     */
    BroadcastReceiver deleteAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDeleteAddressResult(intent);
        }
    };

    public void registerReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deleteAddressReceiver,
                        new IntentFilter(Constants.DELETE_ADDRESS_RESULT_IND));
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(deleteAddressReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null or empty result leaves the rows already shown untouched. Otherwise the list is
        // replaced in place, so the adapter keeps the same list object.
        List<SydeTecAddress> tempSydeTecAddresses = databaseHelper.getAddressList(sessionManager.getCurrentUserOrgId());
        if (tempSydeTecAddresses != null && tempSydeTecAddresses.size() > 0) {
            sydeTecAddressList.clear();
            sydeTecAddressList.addAll(tempSydeTecAddresses);
            mAddressListAdapter.notifyDataSetChanged();
        }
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
     * The deleted id arrives as a string. After the database delete it is parsed and searched for
     * in the list; for example, id 42 at index 2 removes row 2 with notifyItemRemoved(2). An id
     * that is not in the list only changes the database.
     */
    public void onDeleteAddressResult(Intent intent) {
        hideLoading();
        String addressId = intent.getStringExtra(Constants.DELETE_ADDRESS_ADDRESS_ID);
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {
            databaseHelper.deleteAddress(addressId);
            long deletedAddressId = Long.parseLong(addressId);
            int indexOfDeletedAddressId = -1;
            for (int loopCounter = 0; loopCounter < sydeTecAddressList.size(); loopCounter++) {
                if (sydeTecAddressList.get(loopCounter).getAddressId() == deletedAddressId) {
                    indexOfDeletedAddressId = loopCounter;
                    break;
                }
            }
            if (indexOfDeletedAddressId != -1) {
                sydeTecAddressList.remove(indexOfDeletedAddressId);
                mAddressListAdapter.notifyItemRemoved(indexOfDeletedAddressId);
            }
            showMessage(R.string.address_delete_successful);
        } else {
            showMessage(CommonUtils.getStatusMessageResourceId(statusCode));
        }
    }

    /**
     * A default address is refused with a message and never reaches the dialog. Any other address
     * is sent for deletion only after the user confirms.
     */
    public void deleteAddress(final SydeTecAddress sydeTecAddress) {
        if (sydeTecAddress.getIsDefaultAddress()) {
            showMessage(R.string.default_address_delete_error);
        } else {
            showAlertDialog(getString(R.string.alert_message_delete_address),
                    getString(R.string.action_delete_address_yes),
                    getString(R.string.action_delete_address_no),
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            mAddressManager.deleteAddress(sydeTecAddress);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Appends the address read from the database by the returned id to the end of the list.
        if (requestCode == REQUEST_ADDRESS_CREATION && resultCode == RESULT_OK) {
            long addressId = data.getLongExtra(Constants.ADDRESS_ID, -1L);
            SydeTecAddress sydeTecAddress = databaseHelper.getAddressById(addressId);
            sydeTecAddressList.add(sydeTecAddress);
            mAddressListAdapter.notifyItemInserted(sydeTecAddressList.size() - 1);
        }
    }
}
