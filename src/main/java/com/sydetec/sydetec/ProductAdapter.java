/*
 * Feeds a RecyclerView with a list of products, framed by optional header and footer views, laid
 * out as all headers, then all products, then all footers. Each product row offers an Add button
 * and then a plus/minus quantity box. Each edit changes the SydeTecProduct object in place (cart
 * flag, ordered quantity, total amount) and passes it to ProductAdapterListener, which decides
 * what the cart does. When the context is a CartActivity, rows show a remove control and a line
 * amount instead of the unit price, and a quantity of zero leaves the product's flags alone. The
 * listeners cast the context to Activity to hide the keyboard, so the context has to be an
 * Activity.
 */
package com.sydetec.sydetec;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sydetec.model.SydeTecProduct;
import com.sydetec.utils.DecimalDigitsInputFilter;
import com.sydetec.utils.KeyboardUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder. Only their
     * being distinct matters.
     */
    private static final int TYPE_HEADER = 111;
    private static final int TYPE_FOOTER = 222;
    private static final int TYPE_ITEM = 333;
    private final Context context;
    /**
     * The product list is kept as passed until filter swaps in a copy. Rows read and change the
     * product objects themselves.
     */
    private List<SydeTecProduct> sydeTecProductList;
    private ProductAdapterListener productAdapterListener;
    /**
     * Headers fill adapter positions 0 to headers.size() - 1, so every product position is shifted
     * by this count.
     */
    private List<View> headers;
    private List<View> footers;
    private HeaderFooterAdapterListener headerFooterAdapterListener;

    /**
     * Supplies empty header and footer lists and a do-nothing header/footer listener, so
     * prepareHeaderFooter can call the listener without a null check.
     */
    ProductAdapter(Context context, List<SydeTecProduct> sydeTecProductList, ProductAdapterListener productAdapterListener) {
        this(context, sydeTecProductList, new ArrayList<View>(), new ArrayList<View>(), productAdapterListener, new HeaderFooterAdapterListener() {
            @Override
            public void onFooterCreateListener(View footer) {
            }

            @Override
            public void onHeaderCreateListener(View header) {

            }
        });
    }

    ProductAdapter(Context context, List<SydeTecProduct> sydeTecProductList, List<View> headers, List<View> footers, ProductAdapterListener productAdapterListener, HeaderFooterAdapterListener headerFooterAdapterListener) {
        this.context = context;
        this.sydeTecProductList = sydeTecProductList;
        this.headers = headers;
        this.footers = footers;
        this.productAdapterListener = productAdapterListener;
        this.headerFooterAdapterListener = headerFooterAdapterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Product rows get their click and focus listeners once, here. The listeners find their
        // product at click time from the holder's current position, so they stay correct after the
        // holder is recycled for another product.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_item, parent, false);
            final ProductHolder viewHolder = new ProductHolder(view);

            // These two start hidden, and only a CartActivity context turns them back on below.
            viewHolder.mProductRemoveView.setVisibility(View.GONE);
            viewHolder.mProductAmountText.setVisibility(View.GONE);

            if (context instanceof CartActivity) {
                viewHolder.mProductRemoveView.setVisibility(View.VISIBLE);
                viewHolder.mProductRemoveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the adapter position to a product index. With 2 headers,
                        // adapter position 5 is product 3.
                        int adapterPosition = viewHolder.getAdapterPosition() - headers.size();
                        // As with minus, a holder with no position, such as a row going away, is skipped.
                        if (!isProductIndex(adapterPosition)) {
                            return;
                        }
                        SydeTecProduct sydeTecProduct = sydeTecProductList.get(adapterPosition);
                        // The adapter does not remove anything from its own list here; the
                        // listener decides what removal means.
                        productAdapterListener.onRemoveItemFromCartListener(sydeTecProduct);
                    }
                });

                viewHolder.mProductPriceText.setVisibility(View.GONE);
                viewHolder.mProductAmountText.setVisibility(View.VISIBLE);
            }

            viewHolder.mAddItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAdapterPosition() - headers.size();
                    if (!isProductIndex(position)) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput((Activity) context);

                    DecimalFormat decimalFormat = new DecimalFormat("0.00");

                    SydeTecProduct sydeTecProduct = sydeTecProductList.get(position);

                    // Adding always starts at quantity 1, so the total equals the unit price. A
                    // price of 40 gives 40.00.
                    sydeTecProduct.setIsAddedToCart(true);
                    sydeTecProduct.setOrderedQuantity(1);
                    sydeTecProduct.setTotalAmount(sydeTecProduct.getOrderedQuantity() * sydeTecProduct.getProductPrice());

                    viewHolder.mAddItemButton.setVisibility(View.GONE);
                    viewHolder.mQuantityHolderView.setVisibility(View.VISIBLE);

                    // The box gets "1" even for fractional units. Later edits reformat it to two
                    // decimals.
                    viewHolder.mQuantityEditText.setText("1");
                    viewHolder.mProductAmountText.setText(R.string.rupee_currency);
                    viewHolder.mProductAmountText.append(decimalFormat.format(sydeTecProduct.getTotalAmount()));

                    productAdapterListener.onAddOrUpdateItemToCartListener(sydeTecProduct);
                }
            });

            viewHolder.mPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAdapterPosition() - headers.size();
                    if (!isProductIndex(position)) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput((Activity) context);

                    SydeTecProduct sydeTecProduct = sydeTecProductList.get(position);

                    // Drops one trailing dot, so a box holding only "." becomes empty and is then
                    // read as 0 instead of failing to parse.
                    String currentQty = viewHolder.mQuantityEditText.getText().toString().replaceAll("\\.$", "");
                    if (TextUtils.isEmpty(currentQty)) {
                        currentQty = "0";
                    }
                    Double qty = Double.parseDouble(currentQty);
                    qty = qty + 1;

                    // Locale.ROOT always writes a dot as the decimal mark, so the text put in the
                    // box can be parsed back by Double.parseDouble a few lines down. For example,
                    // 1.5 + 1 is written as 2.50.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

                    // Check for fraction allowed
                    if (sydeTecProduct.getDefaultUom().getFractionAllowed()) {
                        viewHolder.mQuantityEditText.setText(decimalFormat.format(qty));
                    } else {
                        // intValue truncates, so 3.0 is shown as 3.
                        viewHolder.mQuantityEditText.setText(String.valueOf(qty.intValue()));
                    }

                    if (!TextUtils.isEmpty(viewHolder.mQuantityEditText.getText().toString())) {
                        sydeTecProduct.setOrderedQuantity(Double.parseDouble(viewHolder.mQuantityEditText.getText().toString()));
                        // The stored quantity is read back from the formatted text, so it matches
                        // what is on screen. Quantity 2.5 at price 40 gives a total of 100, shown
                        // as 100.00.
                        sydeTecProduct.setTotalAmount(sydeTecProduct.getOrderedQuantity() * sydeTecProduct.getProductPrice());
                    }

                    viewHolder.mProductAmountText.setText(R.string.rupee_currency);
                    viewHolder.mProductAmountText.append(decimalFormat.format(sydeTecProduct.getTotalAmount()));
                    // Moves the cursor to the end of the new text, which is now longer or shorter
                    // than before.
                    viewHolder.mQuantityEditText.setSelection(viewHolder.mQuantityEditText.getText().length());

                    productAdapterListener.onAddOrUpdateItemToCartListener(sydeTecProduct);
                }
            });

            viewHolder.mMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAdapterPosition() - headers.size();
                    if (isProductIndex(position)) {
                        KeyboardUtils.hideSoftInput((Activity) context);

                        SydeTecProduct sydeTecProduct = sydeTecProductList.get(position);

                        String currentQty = viewHolder.mQuantityEditText.getText().toString().replaceAll("\\.$", "");
                        if (TextUtils.isEmpty(currentQty)) {
                            currentQty = "0";
                        }
                        Double qty = Double.parseDouble(currentQty);
                        qty = qty - 1;

                        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

                        // At zero or below, the box is reset to "0". Outside the cart, the row
                        // goes back to its Add button and the product is marked as not in the
                        // cart. Inside the cart, the flags are left as they are. In both cases the
                        // listener is told to remove the product.
                        if (Double.compare(qty, 0) <= 0) {
                            viewHolder.mQuantityEditText.setText("0");
                            if (!(context instanceof CartActivity)) {
                                viewHolder.mAddItemButton.setVisibility(View.VISIBLE);
                                viewHolder.mQuantityHolderView.setVisibility(View.GONE);

                                sydeTecProduct.setIsAddedToCart(false);
                                sydeTecProduct.setOrderedQuantity(0);
                            }

                            productAdapterListener.onRemoveItemFromCartListener(sydeTecProduct);
                        } else {
                            // Check for fraction allowed
                            if (sydeTecProduct.getDefaultUom().getFractionAllowed()) {
                                viewHolder.mQuantityEditText.setText(decimalFormat.format(qty));
                            } else {
                                viewHolder.mQuantityEditText.setText(String.valueOf(qty.intValue()));
                            }

                            sydeTecProduct.setOrderedQuantity(Double.parseDouble(viewHolder.mQuantityEditText.getText().toString()));
                            sydeTecProduct.setTotalAmount(sydeTecProduct.getOrderedQuantity() * sydeTecProduct.getProductPrice());

                            viewHolder.mProductAmountText.setText(R.string.rupee_currency);
                            viewHolder.mProductAmountText.append(decimalFormat.format(sydeTecProduct.getTotalAmount()));
                            viewHolder.mQuantityEditText.setSelection(viewHolder.mQuantityEditText.getText().length());

                            productAdapterListener.onAddOrUpdateItemToCartListener(sydeTecProduct);
                        }
                    }
                }
            });

            // Applies a typed quantity once the box loses focus. The rules match the minus button,
            // but no step of one is applied: a zero or empty value means removal, and anything
            // else is reformatted, stored and reported as an update.
            viewHolder.mQuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Process only when focus is lost
                    int position = viewHolder.getAdapterPosition() - headers.size();
                    if (!hasFocus && isProductIndex(position)) {
                        SydeTecProduct sydeTecProduct = sydeTecProductList.get(position);

                        String currentQty = viewHolder.mQuantityEditText.getText().toString().replaceAll("\\.$", "");
                        if (TextUtils.isEmpty(currentQty)) {
                            currentQty = "0";
                        }
                        Double qty = Double.parseDouble(currentQty);
                        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

                        // Check if Quantity is 0 or less
                        if (Double.compare(qty, 0) <= 0) {
                            viewHolder.mQuantityEditText.setText("0");
                            if (!(context instanceof CartActivity)) {
                                viewHolder.mAddItemButton.setVisibility(View.VISIBLE);
                                viewHolder.mQuantityHolderView.setVisibility(View.GONE);

                                sydeTecProduct.setIsAddedToCart(false);
                                sydeTecProduct.setOrderedQuantity(0);
                            }

                            productAdapterListener.onRemoveItemFromCartListener(sydeTecProduct);
                        } else {
                            // Check for fraction allowed
                            if (sydeTecProduct.getDefaultUom().getFractionAllowed()) {
                                viewHolder.mQuantityEditText.setText(decimalFormat.format(qty));
                            } else {
                                viewHolder.mQuantityEditText.setText(String.valueOf(qty.intValue()));
                            }

                            // Reading back the formatted text rounds or truncates the stored
                            // quantity to what is shown. A fractional 2.999 becomes "3.00" and so
                            // 3.0; a whole-unit 2.9 becomes "2".
                            sydeTecProduct.setOrderedQuantity(Double.parseDouble(viewHolder.mQuantityEditText.getText().toString()));
                            sydeTecProduct.setTotalAmount(sydeTecProduct.getOrderedQuantity() * sydeTecProduct.getProductPrice());

                            viewHolder.mProductAmountText.setText(R.string.rupee_currency);
                            viewHolder.mProductAmountText.append(decimalFormat.format(sydeTecProduct.getTotalAmount()));

                            productAdapterListener.onAddOrUpdateItemToCartListener(sydeTecProduct);
                        }
                    }
                }
            });
            return viewHolder;
        } else {
            // Headers and footers share one kind of holder: an empty FrameLayout, filled at bind
            // time with whichever view belongs at that position.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderFooterViewHolder(frameLayout);
        }
    }

    /**
     * Whether a list index, taken from a holder's adapter position, falls on a product. A header,
     * a footer or a holder with no position does not.
     */
    private boolean isProductIndex(int index) {
        return index > -1 && index < sydeTecProductList.size();
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder holder, View view, int position) {
        // A recycled holder may still hold another header or footer, and this view may still sit
        // in another holder, while a View can have only one parent.
        holder.base.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.base.addView(view);

        // The listener is called on every bind, not only the first, so it may get the same view
        // many times as rows scroll back into view.
        if (getItemViewType(position) == TYPE_HEADER) {
            headerFooterAdapterListener.onHeaderCreateListener(view);
        } else {
            headerFooterAdapterListener.onFooterCreateListener(view);
        }
    }

    /**
     * position here is already an index into the product list, because onBindViewHolder has
     * removed the header offset.
     */
    private void prepareItems(ProductHolder viewHolder, int position) {
        SydeTecProduct product = sydeTecProductList.get(position);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        viewHolder.mProductNameText.setText(product.getProductName());
        viewHolder.mProductPriceText.setText(R.string.rupee_currency);
        // The unit price goes through String.valueOf rather than the two-decimal format, so 40.0
        // shows as 40.0, followed by a slash and the unit's description.
        viewHolder.mProductPriceText.append(String.valueOf(product.getProductPrice()));
        viewHolder.mProductPriceText.append(context.getString(R.string.text_forward_slash));
        viewHolder.mProductPriceText.append(product.getDefaultUom().getUomDesc());

        // The image is requested by the product's file name under a fixed base address. Glide
        // shows the placeholder while it loads and replaces any earlier request on this recycled
        // ImageView.
        String imageUrl = "http://images.example/uploads/" + product.getImageFileName();
        Glide.with(context)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_image_grey_24dp)
                        .fitCenter())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.mProductImageView);

        // This is reset on every bind because a recycled holder may still show the amount from
        // another row.
        viewHolder.mProductAmountText.setVisibility(View.GONE);

        if (context instanceof CartActivity) {
            // Every product bound inside the cart is flagged as added, so these rows always show
            // the quantity box instead of the Add button.
            product.setIsAddedToCart(true);

            viewHolder.mProductAmountText.setVisibility(View.VISIBLE);
            viewHolder.mProductAmountText.setText(R.string.rupee_currency);
            viewHolder.mProductAmountText.append(decimalFormat.format(product.getTotalAmount()));
        }

        // Check for fraction allowed
        if (product.getDefaultUom().getFractionAllowed()) {
            // Input type and filter are set on every bind because the holder may last have shown a
            // product whose unit has the other fraction rule.
            viewHolder.mQuantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            viewHolder.mQuantityEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 2)});
        } else {
            viewHolder.mQuantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            viewHolder.mQuantityEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 0)});
        }

        // Check if Product is Already added to cart
        if (!product.getIsAddedToCart()) {
            viewHolder.mAddItemButton.setVisibility(View.VISIBLE);
            viewHolder.mQuantityHolderView.setVisibility(View.GONE);
            // Clearing the box stops a recycled row from showing another product's quantity.
            viewHolder.mQuantityEditText.setText("");
        } else {
            viewHolder.mAddItemButton.setVisibility(View.GONE);
            viewHolder.mQuantityHolderView.setVisibility(View.VISIBLE);

            // Check for fraction allowed
            if (product.getDefaultUom().getFractionAllowed()) {
                // Double.toString gives "2.5" or "2.0" here, unlike the two-decimal text the
                // buttons write.
                viewHolder.mQuantityEditText.setText(Double.valueOf(product.getOrderedQuantity()).toString());
            } else {
                // Whole-unit quantities are truncated for display, so 3.0 shows as 3.
                viewHolder.mQuantityEditText.setText(String.valueOf(Double.valueOf(product.getOrderedQuantity()).intValue()));
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 1 header, 5 products and 2 footers: position 0 is the header, positions 1 to 5 are
        // products 0 to 4, and positions 6 and 7 are footers 0 and 1 (for example 6 - 5 - 1 = 0).
        if (position < headers.size()) {
            // header
            View header = headers.get(position);
            prepareHeaderFooter(((HeaderFooterViewHolder) holder), header, position);
        } else if (position >= headers.size() + sydeTecProductList.size()) {
            // footer
            View footer = footers.get(position - sydeTecProductList.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, footer, position);
        } else {
            // items
            prepareItems((ProductHolder) holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        // The total always includes every header and footer, even when the product list is empty.
        return headers.size() + sydeTecProductList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same boundaries as onBindViewHolder, so each position's type matches the holder
        // built for it.
        if (position < headers.size()) {
            return TYPE_HEADER;
        } else if (position >= headers.size() + sydeTecProductList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * A view already in the list is ignored. A new header goes after the existing ones, so its
     * position is the new headers.size() - 1, and the notify call shifts every product and footer
     * down by one.
     */
    public void addHeader(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            // animate
            notifyItemInserted(headers.size() - 1);
        }
    }

    /**
     * The position is computed before the view leaves the list, because indexOf needs it to still
     * be there. Afterwards the view is detached from its holder's FrameLayout so it can be added
     * somewhere else.
     */
    public void removeHeader(View view) {
        if (headers.contains(view)) {
            // animate
            notifyItemRemoved(headers.indexOf(view));
            headers.remove(view);

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Duplicates are ignored. The new footer is the last row: with 1 header, 5 products and a
     * third footer, it is notified at 1 + 5 + 3 - 1 = 8.
     */
    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            // animate
            notifyItemInserted(headers.size() + sydeTecProductList.size() + footers.size() - 1);
        }
    }

    /**
     * The footer's adapter position is the header and product counts plus its index among the
     * footers, worked out before it is removed.
     */
    public void removeFooter(View view) {
        if (footers.contains(view)) {
            // animate
            notifyItemRemoved(headers.size() + sydeTecProductList.size() + footers.indexOf(view));
            footers.remove(view);

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * The adapter keeps its own copy of the list, so later changes to the caller's list do not
     * affect it. The product objects are shared, so cart flags and quantities carry over. Every
     * row is rebound.
     */
    public void filter(List<SydeTecProduct> sydeTecProductList) {
        this.sydeTecProductList = new ArrayList<>();
        this.sydeTecProductList.addAll(sydeTecProductList);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one product row. Its listeners are set once in onCreateViewHolder, and
     * prepareItems refreshes its content on each bind.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {
        TextView mProductNameText;
        TextView mProductPriceText;
        Button mAddItemButton;
        Button mPlusButton;
        Button mMinusButton;
        EditText mQuantityEditText;
        View mQuantityHolderView;
        ImageView mProductImageView;
        View mProductRemoveView;
        TextView mProductAmountText;

        ProductHolder(View itemView) {
            super(itemView);
            mProductNameText = itemView.findViewById(R.id.product_text_productName);
            mProductPriceText = itemView.findViewById(R.id.product_text_price);
            mAddItemButton = itemView.findViewById(R.id.product_btn_addItem);
            mPlusButton = itemView.findViewById(R.id.product_btn_plus);
            mMinusButton = itemView.findViewById(R.id.product_btn_minus);
            mQuantityEditText = itemView.findViewById(R.id.product_editText_quantity);
            mQuantityHolderView = itemView.findViewById(R.id.product_view_quantity);
            mProductImageView = itemView.findViewById(R.id.product_image_productImage);
            mProductRemoveView = itemView.findViewById(R.id.product_view_remove);
            mProductAmountText = itemView.findViewById(R.id.product_text_amount);
        }
    }

    /**
     * base is the item view itself cast to FrameLayout, so this holder needs the FrameLayout built
     * in onCreateViewHolder.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            this.base = (FrameLayout) itemView;
        }
    }

    /**
     * Add/update is called after the product's quantity and total have been set. Remove is called
     * from the remove control, or when a quantity reaches zero or less.
     */
    public interface ProductAdapterListener {
        void onAddOrUpdateItemToCartListener(SydeTecProduct sydeTecProduct);

        void onRemoveItemFromCartListener(SydeTecProduct sydeTecProduct);
    }

    /**
     * Called each time a header or footer view is bound into its holder.
     */
    public interface HeaderFooterAdapterListener {
        void onHeaderCreateListener(View header);

        void onFooterCreateListener(View footer);
    }

}
