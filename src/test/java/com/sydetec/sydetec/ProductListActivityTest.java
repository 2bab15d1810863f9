/*
 * Tests the product list after login. It covers paging (eight rows first, the rest loaded by
 * scrolling, an inactive product never shown), images replacing their placeholder, name search and
 * the drawer header. It also covers quantities set with the add, plus and minus buttons or typed
 * in, a tap on a row made stale by a search, and plus and minus under a German locale, where the
 * decimal separator is a comma.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

import com.sydetec.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ProductListActivityTest extends AppTestBase {

    @Test
    public void browsePagesOfEightSearchByNameWithImagesAndTheOrganisationInTheDrawer() throws Exception {
        ProductListActivity products = logIn();
        RecyclerView list = products.findViewById(R.id.product_recycler_list);
        // The first page holds eight products; scrolling past its end loads the rest, up to 12.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Basmati Rice", text(row(list, 0), R.id.product_text_productName));
        assertEquals("₹95.0/kg", text(row(list, 0), R.id.product_text_price));

        list.scrollBy(0, 2000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Wheat Flour", text(row(list, 11), R.id.product_text_productName));
        // A further scroll leaves the count at 12, so no later page adds the inactive product.
        list.scrollBy(0, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the inactive product is not listed", 12, list.getAdapter().getItemCount());

        ImageView image = row(list, 0).findViewById(R.id.product_image_productImage);
        Drawable placeholder = products.getResources().getDrawable(R.drawable.ic_image_grey_24dp);
        // A loaded image is recognised by an intrinsic width that differs from the placeholder's.
        waitFor(() -> image.getDrawable() != null
                && image.getDrawable().getIntrinsicWidth() != placeholder.getIntrinsicWidth());

        Toolbar toolbar = products.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("TO", false);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Potato", text(row(list, 0), R.id.product_text_productName));
        assertEquals("Toor Dal", text(row(list, 2), R.id.product_text_productName));

        View header = ((NavigationView) products.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Green Grocer", text(header, R.id.nav_text_orgName));
        assertEquals("Asha Rao", text(header, R.id.nav_text_orgContactPersonName));
        assertEquals("9437012345", text(header, R.id.nav_text_orgContactNumber));

        ((ProductAdapter) list.getAdapter()).addHeader(new View(products));
        // addHeader adds one row to the count: 3 + 1 = 4.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void addPlusMinusAndTypedQuantitiesFillTheCart() throws Exception {
        ProductListActivity products = logIn();
        RecyclerView list = products.findViewById(R.id.product_recycler_list);
        View rice = row(list, 0);
        rice.findViewById(R.id.product_btn_addItem).performClick();
        assertEquals(1.0, inCart("Basmati Rice").getOrderedQuantity(), 0);
        rice.findViewById(R.id.product_btn_plus).performClick();
        assertEquals(2.0, inCart("Basmati Rice").getOrderedQuantity(), 0);
        // Two units at 95.0 give 190.0.
        assertEquals(190.0, inCart("Basmati Rice").getTotalAmount(), 0.001);
        rice.findViewById(R.id.product_btn_minus).performClick();
        // Two minuses from 2 take the quantity to zero, which removes the line and brings the add
        // button back.
        rice.findViewById(R.id.product_btn_minus).performClick();
        assertEquals(null, inCart("Basmati Rice"));
        assertEquals(View.VISIBLE, rice.findViewById(R.id.product_btn_addItem).getVisibility());

        rice.findViewById(R.id.product_btn_addItem).performClick();
        EditText riceQuantity = rice.findViewById(R.id.product_editText_quantity);
        riceQuantity.requestFocus();
        riceQuantity.getText().replace(0, riceQuantity.length(), "2.25");
        // A typed quantity is taken when the field loses focus: 2.25 × 95.0 = 213.75.
        riceQuantity.clearFocus();
        assertEquals(2.25, inCart("Basmati Rice").getOrderedQuantity(), 0);
        assertEquals(213.75, inCart("Basmati Rice").getTotalAmount(), 0.001);

        View eggs = row(list, 2);
        assertEquals("Eggs", text(eggs, R.id.product_text_productName));
        eggs.findViewById(R.id.product_btn_addItem).performClick();
        EditText eggQuantity = eggs.findViewById(R.id.product_editText_quantity);
        eggQuantity.requestFocus();
        eggQuantity.getText().append(".5");
        // Appending ".5" is refused because eggs take whole numbers only.
        assertEquals("eggs come whole", "1", eggQuantity.getText().toString());
        eggQuantity.getText().replace(0, eggQuantity.length(), "12");
        eggQuantity.clearFocus();
        assertEquals(12.0, inCart("Eggs").getOrderedQuantity(), 0);

        eggQuantity.requestFocus();
        // Typing 0 removes the eggs line while the rice line stays.
        eggQuantity.getText().replace(0, eggQuantity.length(), "0");
        eggQuantity.clearFocus();
        assertEquals(null, inCart("Eggs"));
        assertFalse(inCart("Basmati Rice") == null);

        // A tap on a row that a search has just replaced, before the list is laid out again.
        View fourth = row(list, 3);
        MenuItem search = ((Toolbar) products.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rice", false);
        fourth.findViewById(R.id.product_btn_addItem).performClick();
        assertEquals(1, DatabaseHelper.getInstance(products).getAllItemsFromCart().size());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void plusAndMinusWhereTheDecimalSeparatorIsAComma() throws Exception {
        View rice = row(logIn().findViewById(R.id.product_recycler_list), 0);
        rice.findViewById(R.id.product_btn_addItem).performClick();
        rice.findViewById(R.id.product_btn_plus).performClick();
        // Plus from 1 still gives 2 when numbers are formatted with a comma.
        assertEquals(2.0, inCart("Basmati Rice").getOrderedQuantity(), 0);
        rice.findViewById(R.id.product_btn_minus).performClick();
        assertEquals(1.0, inCart("Basmati Rice").getOrderedQuantity(), 0);
    }
}
