/*
 * Holds one list of cart products that the adapter shows, the total sums and placeOrder turns into
 * order lines. Edits made in the adapter are written to the database and refresh the footer total.
 * The header and footer views are built here and passed to the adapter, which calls back for each
 * so the address and total are drawn into them. Placing an order is asynchronous: its result comes
 * back as a local broadcast, received only while the screen is resumed and handled in
 * onCreateOrderResult. Choosing another address goes through AddressListActivity and
 * onActivityResult.
 */
package com.sydetec.sydetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.sydetec.model.AppResponseCode;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.model.SydeTecOrder;
import com.sydetec.model.SydeTecOrderItem;
import com.sydetec.model.SydeTecProduct;
import com.sydetec.services.OrderManager;
import com.sydetec.services.impl.OrderManagerImpl;
import com.sydetec.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cart: its lines from the local database with their totals, the delivery address above them
 * and the order total below. Place order sends the cart as an order; the order that comes back is
 * stored, the cart emptied and the order shown in OrderPlacedDialog.
 */
public class CartActivity extends DrawerActivity {

    /**
     * Request code that onActivityResult matches to the reply from the address picker.
     */
    public static final int REQUEST_ADDRESS_SELECTION = 1;

    /**
     * The adapter is given this same list object, so removing from or clearing it here changes the
     * rows shown once the adapter is notified.
     */
    private List<SydeTecProduct> sydeTecProductList;
    private ProductAdapter mCartAdapter;
    private RecyclerView mCartRecyclerView;
    private TextView mAddressText;
    private TextView mOrderTotalText;
    /**
     * Starts as the database's default address. It may be null, and then placing an order is
     * blocked.
     */
    private SydeTecAddress mDeliveryAddress;
    private OrderManager mOrderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_cart);
        showHomeAsUp();
        mOrderManager = new OrderManagerImpl(this);
        // Read before the list is built, because the header callback shows this address.
        mDeliveryAddress = databaseHelper.getDefaultAddress();
        sydeTecProductList = databaseHelper.getAllItemsFromCart();

        mCartRecyclerView = findViewById(R.id.cart_recycler_list);
        mCartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Inflated with the list as parent but not attached, so the views get the list's layout
        // params and the adapter can add them as rows.
        View header = getLayoutInflater().inflate(R.layout.layout_cart_header, mCartRecyclerView, false);
        View footer = getLayoutInflater().inflate(R.layout.layout_cart_footer, mCartRecyclerView, false);
        mAddressText = header.findViewById(R.id.cart_text_address);
        mOrderTotalText = footer.findViewById(R.id.cart_text_orderTotal);
        header.findViewById(R.id.cart_btn_changeAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartActivity.this, AddressListActivity.class);
                // Opens the address list in selection mode; the chosen address's id comes back to
                // onActivityResult.
                intent.putExtra(Constants.IS_ADDRESS_SELECTION, true);
                startActivityForResult(intent, REQUEST_ADDRESS_SELECTION);
            }
        });
        footer.findViewById(R.id.cart_btn_placeOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });

        // The header and footer are passed as one-view lists that sit around the product rows.
        mCartAdapter = new ProductAdapter(this, sydeTecProductList,
                new ArrayList<>(Collections.singletonList(header)),
                new ArrayList<>(Collections.singletonList(footer)),
                new ProductAdapter.ProductAdapterListener() {
                    @Override
                    public void onAddOrUpdateItemToCartListener(SydeTecProduct product) {
                        // The total is summed again from the in-memory list right after the
                        // database write.
                        databaseHelper.insertOrUpdateProductInCart(product);
                        showOrderTotal();
                    }

                    @Override
                    public void onRemoveItemFromCartListener(SydeTecProduct product) {
                        // Deleted from the database by product id, then removed from the shared
                        // list so the next total leaves it out.
                        databaseHelper.deleteProductFromCart(product.getProductId());
                        sydeTecProductList.remove(product);
                        showOrderTotal();
                        // Posted, as the focus change that may call this can come during a layout.
                        mCartRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCartAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                },
                new ProductAdapter.HeaderFooterAdapterListener() {
                    @Override
                    public void onHeaderCreateListener(View header) {
                        // Called back from the adapter with the header, so the address is filled
                        // in once its text view is in use.
                        showDeliveryAddress();
                    }

                    @Override
                    public void onFooterCreateListener(View footer) {
                        showOrderTotal();
                    }
                });
        mCartRecyclerView.setAdapter(mCartAdapter);
    }

    private void showDeliveryAddress() {
        // With no address, the header shows a message instead.
        if (mDeliveryAddress == null) {
            mAddressText.setText(R.string.text_no_delivery_address);
        } else {
            // The parts are joined with ", ", as in "12 Park Road, Block B, Pune, 411001".
            mAddressText.setText(mDeliveryAddress.getAddressLine1() + ", " + mDeliveryAddress.getAddressLine2()
                    + ", " + mDeliveryAddress.getCity() + ", " + mDeliveryAddress.getPincode());
        }
    }

    private double getOrderTotal() {
        // Adds up each line's stored totalAmount; an empty cart gives 0.
        double orderTotal = 0;
        for (SydeTecProduct product : sydeTecProductList) {
            orderTotal += product.getTotalAmount();
        }
        return orderTotal;
    }

    private void showOrderTotal() {
        // The currency text from resources comes first, then the total with exactly two decimals:
        // 165.5 shows as 165.50 and 0 as 0.00.
        mOrderTotalText.setText(R.string.rupee_currency);
        mOrderTotalText.append(new DecimalFormat("0.00").format(getOrderTotal()));
    }

    private void placeOrder() {
        // A quantity still being typed is applied when its field loses the focus.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
        }
        // Checked after the focus is cleared, so a line removed by that focus change is already
        // gone from the list.
        if (sydeTecProductList.isEmpty()) {
            showMessage(R.string.error_empty_cart);
            return;
        }
        if (mDeliveryAddress == null) {
            showMessage(R.string.text_no_delivery_address);
            return;
        }
        SydeTecOrder order = new SydeTecOrder();
        // billToId is the logged-in user's organisation; orderId, date and status are left for the
        // server to set.
        order.setBillToId(sessionManager.getCurrentUserOrgId());
        order.setDeliverToAddressLine1(mDeliveryAddress.getAddressLine1());
        order.setDeliverToAddressLine2(mDeliveryAddress.getAddressLine2());
        order.setDeliverToCity(mDeliveryAddress.getCity());
        order.setDeliverToPincode(mDeliveryAddress.getPincode());
        List<SydeTecOrderItem> items = new ArrayList<>();
        for (SydeTecProduct product : sydeTecProductList) {
            SydeTecOrderItem item = new SydeTecOrderItem();
            item.setProductId(product.getProductId());
            // Each line is counted in the product's default unit.
            item.setUomId(product.getDefaultUom().getUomId());
            item.setQuantity(product.getOrderedQuantity());
            item.setItemPrice(product.getProductPrice());
            item.setTotalAmount(product.getTotalAmount());
            items.add(item);
        }
        order.setItems(items);
        // The same sum the footer shows, for example 120.00 + 45.50 = 165.50.
        order.setOrderTotal(getOrderTotal());
        // The loading dialog stays up until onCreateOrderResult hides it.
        showLoading();
        // Returns before the server replies; the result arrives as a CREATE_ORDER_RESULT_IND
        // broadcast.
        mOrderManager.createOrder(order);
    }

    public void onCreateOrderResult(Intent intent) {
        hideLoading();
        String statusCode = intent.getStringExtra(Constants.KEY_STATUS_CODE);
        // The status arrives as a string extra, so it is compared with the enum's name. Any other
        // code is shown as the message it maps to.
        if (statusCode.equals(AppResponseCode.SUCCESS.name())) {
            SydeTecOrder order = gsonBuilder.fromJson(intent.getStringExtra(Constants.KEY_DATA_JSON), SydeTecOrder.class);
            // The stored order is the server's version, parsed from the reply, with its id, date
            // and status.
            databaseHelper.insertOrder(order);
            databaseHelper.removeAllItemsFromCart();
            // Clearing the shared list empties the adapter's rows and brings the total to 0.00.
            sydeTecProductList.clear();
            mCartAdapter.notifyDataSetChanged();
            showOrderTotal();
            OrderPlacedDialog.newInstance().show(getSupportFragmentManager());
        } else {
            showMessage(CommonUtils.getStatusMessageResourceId(statusCode));
        }
    }

    /**
     * Passes each matching local broadcast to onCreateOrderResult on the main thread.
     */
    BroadcastReceiver createOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCreateOrderResult(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is resumed, so a reply that arrives while it is paused
        // is not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(createOrderReceiver,
                new IntentFilter(Constants.CREATE_ORDER_RESULT_IND));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(createOrderReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS_SELECTION && resultCode == RESULT_OK) {
            // -1 stands for a missing extra; the chosen address is read again from the database by
            // its id.
            mDeliveryAddress = databaseHelper.getAddressById(data.getLongExtra(Constants.ADDRESS_ID, -1L));
            showDeliveryAddress();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling the parent or inflating anything, so this screen adds no
        // option items.
        return true;
    }
}
