/*
 * Shows a confirmation dialog for the most recently placed order: its number, how many line items
 * it has, the delivery address and the total. onCreateView inflates the layout and keeps
 * references to its views, and setUp later fills them from the order that the inherited
 * databaseHelper returns for the current user's organisation, so setUp relies on onCreateView
 * having run first. The close button dismisses the dialog under the same tag that show uses.
 */
package com.sydetec.sydetec;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetec.model.SydeTecOrder;

import java.text.DecimalFormat;

public class OrderPlacedDialog extends BaseDialog {
    private static final String TAG = "OrderPlacedDialog";

    private FloatingActionButton mCloseDialogButton;
    private TextView mOrderNoText;
    private TextView mItemsText;
    private TextView mAddressText;
    private TextView mOrderAmtText;

    /**
     * The arguments Bundle is empty, so every instance starts the same and all order data is read
     * in setUp.
     */
    public static OrderPlacedDialog newInstance() {
        OrderPlacedDialog orderPlacedDialog = new OrderPlacedDialog();
        Bundle args = new Bundle();
        orderPlacedDialog.setArguments(args);
        return orderPlacedDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setUp writes into these cached views, so they must be looked up here before setUp runs.
        View view = inflater.inflate(R.layout.dialog_order_placed, container, false);

        mCloseDialogButton = view.findViewById(R.id.orderPlaced_btn_close);
        mOrderNoText = view.findViewById(R.id.orderPlaced_text_orderNo);
        mItemsText = view.findViewById(R.id.orderPlaced_text_items);
        mAddressText = view.findViewById(R.id.orderPlaced_text_address);
        mOrderAmtText = view.findViewById(R.id.orderPlaced_text_orderAmount);

        return view;
    }

    public void onFragmentAttached() {

    }

    public void onFragmentDetached(String tag) {

    }

    public void show(FragmentManager fragmentManager) {
        // The close button passes the same tag to dismissDialog.
        super.show(fragmentManager, TAG);
    }

    @Override
    public void dismissDialog(String tag) {
        super.dismissDialog(tag);
    }

    @Override
    protected void setUp(View view) {

        // Load Latest Order Details
        SydeTecOrder sydeTecOrder = databaseHelper.getLastOrderDetails(sessionManager.getCurrentUserOrgId());

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // Set Order Details
        mOrderNoText.setText(sydeTecOrder.getOrderId());
        mAddressText.setText(sydeTecOrder.getDeliverToAddressLine1());
        mAddressText.append(",");
        mAddressText.append(sydeTecOrder.getDeliverToAddressLine2());
        mAddressText.append(",");
        mAddressText.append(sydeTecOrder.getDeliverToCity());
        mAddressText.append(",");
        mAddressText.append(sydeTecOrder.getDeliverToPincode());
        mOrderAmtText.setText(R.string.rupee_currency);
        // The no-argument DecimalFormat follows the device locale and has no grouping, so a total
        // of 1234.5 shows as 1234.50 after the currency sign.
        mOrderAmtText.append(decimalFormat.format(sydeTecOrder.getOrderTotal()));
        // This is the number of entries in the order's item list, not the sum of their quantities.
        mItemsText.setText(String.valueOf(sydeTecOrder.getItems().size()));

        mCloseDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(TAG);
            }
        });
    }
}
