/*
 * Tests the cart through the UI. The first test logs in, writes two addresses straight to the
 * database, adds products from the list and opens the cart from the toolbar. It then checks the
 * cart rows and totals, quantity changes and removals, and choosing another address through the
 * address list for a result. It also places the order, checks the order-placed dialog and the last
 * order fetched through the service layer's local broadcast, and orders the same items again. The
 * second test checks that an empty cart cannot be ordered.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.model.Constants;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.model.SydeTecOrder;
import com.sydetec.services.impl.OrderManagerImpl;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartActivityTest extends AppTestBase {

    /**
     * The organisation id comes from the session, so the address belongs to the logged-in
     * organisation.
     */
    private static SydeTecAddress address(long id, String line1, boolean isDefault) {
        SydeTecAddress address = new SydeTecAddress();
        address.setAddressId(id);
        address.setAddressLine1(line1);
        address.setAddressLine2("Saheed Nagar");
        address.setCity("Bhubaneswar");
        address.setPincode("751007");
        address.setIsDefaultAddress(isDefault);
        address.setOrgId(new SessionManager(RuntimeEnvironment.getApplication()).getCurrentUserOrgId());
        return address;
    }

    @Test
    public void fillTheCartPlaceTheOrderAndShopFromItAgain() throws Exception {
        ProductListActivity products = logIn();
        // Address 101 is the default, so the cart shows it first.
        DatabaseHelper.getInstance(products).insertOrUpdateAddresses(Arrays.asList(
                address(101, "12 Market Road", true), address(102, "7 Temple Lane", false)));
        NavigationView navigation = products.findViewById(R.id.nav_view);
        // With no orders placed yet, shopping from the last order only shows a toast.
        products.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_shop_from_last_order));
        waitForToast(R.string.error_no_orders_present);

        RecyclerView list = products.findViewById(R.id.product_recycler_list);
        // Row 0 is added and raised to two units, and row 2 (Eggs) is added once.
        row(list, 0).findViewById(R.id.product_btn_addItem).performClick();
        row(list, 0).findViewById(R.id.product_btn_plus).performClick();
        row(list, 2).findViewById(R.id.product_btn_addItem).performClick();
        ((Toolbar) products.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_cart, 0);
        CartActivity cart = next(CartActivity.class);

        RecyclerView lines = cart.findViewById(R.id.cart_recycler_list);
        // Four rows: the address first, two product lines, and the total last, where 190.00 for
        // the rice plus 6.50 for one egg gives 196.50.
        assertEquals(4, lines.getAdapter().getItemCount());
        assertEquals("12 Market Road, Saheed Nagar, Bhubaneswar, 751007", text(row(lines, 0), R.id.cart_text_address));
        assertEquals("Basmati Rice", text(row(lines, 1), R.id.product_text_productName));
        assertEquals("₹190.00", text(row(lines, 1), R.id.product_text_amount));
        assertEquals("₹196.50", text(row(lines, 3), R.id.cart_text_orderTotal));

        row(lines, 2).findViewById(R.id.product_btn_plus).performClick();
        // Two eggs at 6.50 give 13.00, and the total becomes 190.00 + 13.00 = 203.00.
        assertEquals("₹13.00", text(row(lines, 2), R.id.product_text_amount));
        assertEquals("₹203.00", text(row(lines, 3), R.id.cart_text_orderTotal));
        // The rice row view is kept so that its buttons can be tapped again after the row has been
        // removed.
        View rice = row(lines, 1);
        rice.findViewById(R.id.product_view_remove).performClick();
        // The list has changed and the row is not laid out again yet when a second tap comes.
        while (lines.getChildViewHolder(rice).getAdapterPosition() != RecyclerView.NO_POSITION) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        rice.findViewById(R.id.product_view_remove).performClick();
        rice.findViewById(R.id.product_btn_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Those late taps are expected to change nothing: the rice line stays gone.
        assertNull(inCart("Basmati Rice"));
        assertEquals(3, lines.getAdapter().getItemCount());
        // Three rows remain, and the total row at position 2 shows only the eggs, 13.00.
        assertEquals("₹13.00", text(row(lines, 2), R.id.cart_text_orderTotal));

        row(lines, 0).findViewById(R.id.cart_btn_changeAddress).performClick();
        // The cart asks for an address with startActivityForResult. The address list is built from
        // that intent, and selecting a radio button finishes it with a result that receiveResult
        // hands back to the cart.
        ShadowActivity.IntentForResult selection = shadowOf(cart).getNextStartedActivityForResult();
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, selection.intent).setup().get();
        RecyclerView addressRows = addresses.findViewById(R.id.address_recycler_list);
        row(addressRows, 1).findViewById(R.id.address_radio_select).performClick();
        assertTrue(addresses.isFinishing());
        shadowOf(cart).receiveResult(selection.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("7 Temple Lane, Saheed Nagar, Bhubaneswar, 751007", text(row(lines, 0), R.id.cart_text_address));

        row(lines, 2).findViewById(R.id.cart_btn_placeOrder).performClick();
        // Placing the order goes to the server, so the looper is pumped until the dialog fragment
        // is added.
        waitFor(() -> cart.getSupportFragmentManager().findFragmentByTag("OrderPlacedDialog") != null);
        DialogFragment placed = (DialogFragment) cart.getSupportFragmentManager().findFragmentByTag("OrderPlacedDialog");
        String orderNo = text(placed.getView(), R.id.orderPlaced_text_orderNo);
        assertTrue(orderNo.startsWith("SO-"));
        assertEquals("1", text(placed.getView(), R.id.orderPlaced_text_items));
        // The dialog joins the address parts with bare commas, unlike the cart row.
        assertEquals("7 Temple Lane,Saheed Nagar,Bhubaneswar,751007", text(placed.getView(), R.id.orderPlaced_text_address));
        assertEquals("₹13.00", text(placed.getView(), R.id.orderPlaced_text_orderAmount));
        // Placing the order empties the cart table and leaves only the address and total rows.
        assertTrue(DatabaseHelper.getInstance(cart).getAllItemsFromCart().isEmpty());
        assertEquals(2, lines.getAdapter().getItemCount());
        View close = placed.getView().findViewById(R.id.orderPlaced_btn_close);
        ArrayList<View> closeLabel = new ArrayList<>();
        ((View) close.getParent()).findViewsWithText(closeLabel, cart.getString(R.string.action_close), View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the close button shows its word", closeLabel.size() == 1 && closeLabel.get(0).isShown());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cart.getSupportFragmentManager().findFragmentByTag("OrderPlacedDialog"));

        // The service layer's last order is the one just placed.
        final List<Intent> lastOrder = new ArrayList<>();
        // The receiver is registered before getLastOrder is called, so the result broadcast cannot
        // arrive before anyone is listening.
        LocalBroadcastManager.getInstance(cart).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastOrder.add(intent);
            }
        }, new IntentFilter(Constants.GET_LAST_ORDER_RESULT_IND));
        new OrderManagerImpl(cart).getLastOrder();
        waitFor(() -> !lastOrder.isEmpty());
        // The order travels as JSON under KEY_DATA_JSON and is read back with the app's own Gson
        // builder.
        SydeTecOrder order = CommonUtils.getGsonBuilder().fromJson(
                lastOrder.get(0).getStringExtra(Constants.KEY_DATA_JSON), SydeTecOrder.class);
        assertEquals(orderNo, order.getOrderId());
        // The one line left is the eggs, ordered at quantity 2.
        assertEquals(2.0, order.getItems().get(0).getQuantity(), 0);

        // Reordering copies the last order's items into the cart and opens the cart.
        cart.onNavigationItemSelected(((NavigationView) cart.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_shop_from_last_order));
        waitForToast(R.string.success_add_order_items_to_cart);
        next(CartActivity.class);
        assertEquals(2.0, inCart("Eggs").getOrderedQuantity(), 0);
    }

    @Test
    public void anEmptyCartIsNotOrdered() throws Exception {
        logIn();
        // Right after login the cart is empty, so it has only the address row and the total row,
        // and row 1 carries the place-order button.
        CartActivity cart = Robolectric.setupActivity(CartActivity.class);
        row(cart.findViewById(R.id.cart_recycler_list), 1).findViewById(R.id.cart_btn_placeOrder).performClick();
        waitForToast(R.string.error_empty_cart);
        assertNull(cart.getSupportFragmentManager().findFragmentByTag("OrderPlacedDialog"));
    }
}
