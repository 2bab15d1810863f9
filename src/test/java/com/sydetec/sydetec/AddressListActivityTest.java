/*
 * Drives the delivery-address screens through the UI. It logs in, opens the address list from the
 * drawer and checks that an empty form is refused. It then saves two addresses, edits one from its
 * row's overflow menu and deletes addresses, checking the database and the list rows after each
 * step. Each time a create screen is opened, the list controller is paused and stopped first. It
 * is restarted, started and resumed only after that screen has closed, as happens on a device, and
 * the later row checks depend on that return.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.model.SydeTecAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

public class AddressListActivityTest extends AppTestBase {

    /**
     * Reads the addresses stored for organisation id 1, so the size assertions rely on the
     * logged-in organisation having that id.
     */
    private List<SydeTecAddress> storedAddresses() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAddressList(1);
    }

    /**
     * Taps the row's overflow button, then calls the popup's click listener directly with the
     * chosen item. Idling the main looper afterwards lets the dialog, toast or activity start that
     * the choice posts happen before the caller checks for it.
     */
    private static void overflow(AddressListActivity list, int position, int item) {
        row(list.findViewById(R.id.address_recycler_list), position).findViewById(R.id.address_imageBtn_overflowMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the address screen that the list opened, saves it and goes back to the list. */
    private void save(ActivityController<AddressListActivity> list, String line1, int city, boolean isDefault) throws Exception {
        // Puts the list behind the create screen; the restart at the end brings it back to the
        // foreground.
        list.pause().stop();
        ActivityController<AddressCreateActivity> controller = open(AddressCreateActivity.class);
        AddressCreateActivity create = controller.get();
        type(create, R.id.address_text_addressline1, line1);
        type(create, R.id.address_text_addressline2, "Saheed Nagar");
        type(create, R.id.address_text_pincode, "751007");
        ((Spinner) create.findViewById(R.id.address_spinner_city)).setSelection(city);
        ((android.widget.CheckBox) create.findViewById(R.id.address_checkbox_default)).setChecked(isDefault);
        click(create, R.id.address_btn_add);
        // Times out if validation keeps the create screen open instead of finishing it.
        closed(controller);
        list.restart().start().resume();
    }

    @Test
    public void createEditAndDeleteDeliveryAddresses() throws Exception {
        ProductListActivity products = logIn();
        NavigationView navigation = products.findViewById(R.id.nav_view);
        products.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_delivery_address));
        ActivityController<AddressListActivity> list = open(AddressListActivity.class);
        AddressListActivity listActivity = list.get();

        // The tap only records the start; open picks it up once the list has been stopped.
        click(listActivity, R.id.address_text_create);
        list.pause().stop();
        ActivityController<AddressCreateActivity> empty = open(AddressCreateActivity.class);
        click(empty.get(), R.id.address_btn_add);
        assertNotNull(((EditText) empty.get().findViewById(R.id.address_text_addressline1)).getError());
        assertNotNull(((EditText) empty.get().findViewById(R.id.address_text_addressline2)).getError());
        assertNotNull(((EditText) empty.get().findViewById(R.id.address_text_pincode)).getError());
        // With all three fields empty, each one gets an error and the screen stays open.
        assertFalse(empty.get().isFinishing());
        empty.get().onBackPressed();
        closed(empty);
        list.restart().start().resume();

        click(listActivity, R.id.address_text_create);
        save(list, "12 Market Road", 0, true);
        click(listActivity, R.id.address_text_create);
        save(list, "7 Temple Lane", 1, true);
        // Both addresses were saved as default, but only the later one keeps the flag: index 0 is
        // no longer default and index 1 is.
        List<SydeTecAddress> stored = storedAddresses();
        assertEquals(2, stored.size());
        assertFalse(stored.get(0).getIsDefaultAddress());
        assertTrue(stored.get(1).getIsDefaultAddress());
        assertEquals("Cuttack", stored.get(1).getCity());
        // Only the default row shows its label.
        assertEquals(View.GONE, row(listActivity.findViewById(R.id.address_recycler_list), 0).findViewById(R.id.address_text_defaultAddressLabel).getVisibility());
        assertEquals(View.VISIBLE, row(listActivity.findViewById(R.id.address_recycler_list), 1).findViewById(R.id.address_text_defaultAddressLabel).getVisibility());

        // Editing reuses the create screen, prefilled from row 0.
        overflow(listActivity, 0, R.id.address_menu_editAddress);
        list.pause().stop();
        ActivityController<AddressCreateActivity> editController = open(AddressCreateActivity.class);
        AddressCreateActivity edit = editController.get();
        assertEquals("12 Market Road", ((TextView) edit.findViewById(R.id.address_text_addressline1)).getText().toString());
        type(edit, R.id.address_text_addressline1, "14 Market Road");
        click(edit, R.id.address_btn_add);
        closed(editController);
        list.restart().start().resume();
        assertTrue(text(row(listActivity.findViewById(R.id.address_recycler_list), 0), R.id.address_text_item).startsWith("14 Market Road"));

        // Deleting the default address is refused with a toast and no confirmation.
        overflow(listActivity, 1, R.id.address_menu_deleteAddress);
        waitForToast(R.string.default_address_delete_error);

        // A non-default address goes through a confirmation dialog; its positive button removes
        // the address from both the database and the list, leaving one.
        overflow(listActivity, 0, R.id.address_menu_deleteAddress);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.address_delete_successful);
        assertEquals(1, storedAddresses().size());
        assertEquals(1, ((RecyclerView) listActivity.findViewById(R.id.address_recycler_list)).getAdapter().getItemCount());
    }
}
