/*
 * Base screen that wraps each subclass in a navigation drawer. onCreate inflates the drawer shell
 * with toolbar, toggle and header, and fills the header from the organization record looked up by
 * the session email. The overridden setContentView methods then place a subclass's layout inside
 * the view_stub frame instead of replacing the shell. Drawer selections open other screens, copy
 * the last order into the cart, or log out, and the cart menu item opens the cart. Subclasses may
 * call showHomeAsUp after super.onCreate to turn the drawer toggle into a back button.
 */
package com.sydetec.sydetec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydetec.model.SydeTecOrder;
import com.sydetec.model.SydeTecUser;
import com.sydetec.utils.KeyboardUtils;

import java.util.Objects;

/**
 * Subclasses must call super.onCreate before their own setContentView; until then view_stub is
 * null and the overrides silently add nothing.
 */
@SuppressLint("Registered")
public class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    protected DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Organization record for the current session email, loaded in onCreate and visible to
     * subclasses.
     */
    protected SydeTecUser sydeTecUser;
    private FrameLayout view_stub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the platform setContentView directly, skipping this class's override. The override
        // would try to add the shell into view_stub, which is still null at this point.
        super.setContentView(R.layout.activity_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        view_stub = findViewById(R.id.view_stub);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mDrawer = findViewById(R.id.drawer_layout);
        // Hides the soft keyboard whenever the drawer finishes opening, so the keyboard does not
        // stay over the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                KeyboardUtils.hideSoftInput(DrawerActivity.this);
            }
        };
        mDrawer.addDrawerListener(mDrawerToggle);
        // setSupportActionBar just above installs the toolbar as the action bar, so requireNonNull
        // should not throw here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        View headerView = navigationView.getHeaderView(0);
        TextView orgNameView = headerView.findViewById(R.id.nav_text_orgName);
        TextView orgContactPersonNameView = headerView.findViewById(R.id.nav_text_orgContactPersonName);
        TextView orgContactNumberView = headerView.findViewById(R.id.nav_text_orgContactNumber);

        // The organization record for the session email must exist, because the three setText
        // calls below dereference it directly.
        sydeTecUser = databaseHelper.getOrganization(sessionManager.getCurrentUserEmail());

        orgNameView.setText(sydeTecUser.getOrgName());
        orgContactPersonNameView.setText(sydeTecUser.getPrimaryContactPerson());
        orgContactNumberView.setText(String.valueOf(sydeTecUser.getPrimaryContactNo()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state once creation, including
        // any state restore, is complete.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the cart item is handled here; the keyboard is hidden before CartActivity starts,
        // and other ids fall through to the superclass.
        if (id == R.id.menu_item_cart) {
            KeyboardUtils.hideSoftInput(DrawerActivity.this);
            startActivity(new Intent(DrawerActivity.this, CartActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Skips the launch when already on the product list. Otherwise FLAG_ACTIVITY_CLEAR_TOP
            // brings an existing ProductListActivity forward and removes the screens above it.
            if ( !(DrawerActivity.this instanceof ProductListActivity)) {
                Intent intent = new Intent(DrawerActivity.this, ProductListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (id == R.id.nav_update_profile) {
            startActivity( new Intent(DrawerActivity.this, UpdateProfileActivity.class) );
        } else if (id == R.id.nav_delivery_address) {
            startActivity( new Intent(DrawerActivity.this, AddressListActivity.class) );
        } else if (id == R.id.nav_shop_from_last_order) {
            SydeTecOrder lastOrderDetails = databaseHelper.getLastOrderDetails(sessionManager.getCurrentUserOrgId());
            // The cart is filled and opened only when a last order and its item list both exist;
            // otherwise only an error message is shown.
            if(lastOrderDetails != null && lastOrderDetails.getItems() != null) {
                databaseHelper.insertOrderItemsIntoCart(lastOrderDetails.getItems());
                showMessage( R.string.success_add_order_items_to_cart );
                startActivity( new Intent(DrawerActivity.this, CartActivity.class) );
            }else{
                showMessage(R.string.error_no_orders_present);
            }
        } else if (id == R.id.nav_logout) {
            logoutUser();
        } else if ( id == R.id.nav_change_password){
            startActivity(new Intent(DrawerActivity.this, ChangePasswordActivity.class));
        }

        // The drawer is closed and true returned for every id, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with attachToRoot false, then adds the view with explicit MATCH_PARENT params,
        // so the child fills the frame whatever its own root layout params say.
        if( view_stub != null ) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View view = null;
            if (inflater != null) {
                view = inflater.inflate(layoutResID, view_stub, false);
            }

            view_stub.addView(view, params);
        }
    }

    @Override
    public void setContentView(View view) {
        // Like the other overloads, this is ignored until onCreate has found view_stub.
        if( view_stub != null ) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_stub.addView(view, params);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if( view_stub != null ) {
            view_stub.addView(view, params);
        }
    }

    /**
     * Method used to show home as up
     */
    public void showHomeAsUp(){
        // Disabling the drawer indicator is what lets ActionBarDrawerToggle pass toolbar
        // navigation clicks to the listener below instead of toggling the drawer. This needs
        // mDrawerToggle, so it must be called after onCreate here has run.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(drawable);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(DrawerActivity.this);
                // Goes through onBackPressed, so an open drawer is closed before the screen is
                // left.
                onBackPressed();
            }
        });
    }
}
