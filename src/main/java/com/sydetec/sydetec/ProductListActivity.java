/*
 * Shows products from the local database in a scrolling list, loaded eight rows at a time as the
 * user scrolls, and lets the list be narrowed by a search query typed in the toolbar. onCreate
 * ties the adapter to the shared sydeTecProductList and passes the adapter's cart add and remove
 * callbacks on to databaseHelper. onResume empties the list, installs a new endless-scroll
 * listener and loads page zero; later pages are appended to the same list, and the adapter is told
 * the range of inserted rows. Each change to the search text replaces the adapter's content,
 * through its filter method, with the rows whose product name matches.
 */
package com.sydetec.sydetec;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.sydetec.model.SydeTecProduct;
import com.sydetec.utils.EndlessRecyclerViewScrollListener;
import com.sydetec.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends DrawerActivity implements SearchView.OnQueryTextListener {

    public static final String TAG = "ProductListActivity";

    private RecyclerView mProductRecyclerView;
    private ProductAdapter mProductAdapter;
    private LinearLayoutManager mProductLayoutManager;
    /**
     * The list the adapter was built with; loading changes it in place, so the adapter sees new
     * rows without being handed a new list.
     */
    private List<SydeTecProduct> sydeTecProductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_product_list);
        sydeTecProductList = new ArrayList<>();
        mProductLayoutManager = new LinearLayoutManager(this);
        // The adapter only raises cart events; this listener sends them to the database through
        // the activity's methods.
        mProductAdapter = new ProductAdapter(this, sydeTecProductList, new ProductAdapter.ProductAdapterListener() {
            @Override
            public void onAddOrUpdateItemToCartListener(SydeTecProduct product) {
                addOrUpdateItemToCart(product);
            }

            @Override
            public void onRemoveItemFromCartListener(SydeTecProduct product) {
                removeItemFromCart(product);
            }
        });
        mProductRecyclerView = findViewById(R.id.product_recycler_list);
        // The RecyclerView is not told to assume a fixed size, so it lays itself out again as
        // pages are added.
        mProductRecyclerView.setHasFixedSize(false);
        mProductRecyclerView.setLayoutManager(mProductLayoutManager);
        mProductRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mProductRecyclerView.setAdapter(mProductAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied on each resume so that reloading page zero below does not add the same rows
        // twice.
        sydeTecProductList.clear();
        final EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mProductLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Size before and after the load gives the number of appended rows; with 16 rows
                // loaded and a page returning 8, positionStart is 16 and sizeDiff is 8.
                final int size = sydeTecProductList.size();
                final int positionStart = mProductAdapter.getItemCount();
                loadNextDataFromDatabase(page);
                final int sizeDiff = sydeTecProductList.size() - size;

                // An empty page, such as the one past the last product, gives a difference of zero
                // and no notification.
                if (sizeDiff != 0) {
                    // The insert notification is posted to the view's queue, so it runs after the
                    // current scroll callback has returned.
                    mProductRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mProductAdapter.notifyItemRangeInserted(positionStart, sizeDiff);
                        }
                    });
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        mProductRecyclerView.clearOnScrollListeners();
        // The listener left by the previous resume was removed just above, so only this one, with
        // its fresh page count, triggers loads.
        mProductRecyclerView.addOnScrollListener(scrollListener);
        // initialze first 8 entries
        loadNextDataFromDatabase(0);
        // A full refresh is needed because the list was cleared and refilled, not just appended
        // to.
        mProductAdapter.notifyDataSetChanged();
    }

    public void loadNextDataFromDatabase(int page) {
        // Passes a page size of 8 and a skip count of page * 8, so page 3 gives 24.
        List<SydeTecProduct> productList = databaseHelper.getProductList(8, page * 8);
        sydeTecProductList.addAll(productList);
    }

    public void addOrUpdateItemToCart(SydeTecProduct sydeTecProduct) {
        databaseHelper.insertOrUpdateProductInCart(sydeTecProduct);
    }

    public void removeItemFromCart(SydeTecProduct sydeTecProduct) {
        // The cart row is removed by product id alone.
        databaseHelper.deleteProductFromCart(sydeTecProduct.getProductId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Searchable info is attached only when the search service is available; the query
        // listener below is set in either case.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Keeps the search field expanded instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.requestFocusFromTouch();
        searchView.setFocusable(true);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocus();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse the keyboard is hidden and the query is cleared without being
                // submitted.
                KeyboardUtils.hideSoftInput(ProductListActivity.this);
                searchView.setQuery("", false);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every change to the text runs a new database query, and its result replaces what the
        // adapter shows.
        final List<SydeTecProduct> filteredModelList = filter(query);
        mProductAdapter.filter(filteredModelList);
        return true;
    }

    private List<SydeTecProduct> filter(String query) {
        // The query is lowercased before the name lookup.
        query = query.toLowerCase();
        return databaseHelper.getFilteredProductListByProductName(query);
    }
}
