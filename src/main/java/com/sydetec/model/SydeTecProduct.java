/*
 * Data holder that serves as both a catalogue entry and a cart line. The cart screen loads a list
 * of these from the local database and edits the cart fields in place. CartActivity sums
 * totalAmount for the order total. It copies productId, the default unit's id, orderedQuantity,
 * productPrice and totalAmount into each order line.
 */
package com.sydetec.model;

/**
 * A product of the catalogue. orderedQuantity, isAddedToCart and totalAmount describe its line in
 * the cart and are not part of the catalogue.
 */
public class SydeTecProduct {

    /**
     * Key of the cart row: CartActivity deletes a product from the cart by this id.
     */
    private long productId;
    private String productName;
    /**
     * Unit price, copied into an order line as itemPrice.
     */
    private double productPrice;
    /**
     * CartActivity reads its uomId for every order line, so each product in the cart needs one.
     */
    private SydeTecUom defaultUom;
    private boolean isActive;
    private String imageFileName;
    /**
     * Quantity in the default unit, copied to the order line's quantity.
     */
    private double orderedQuantity;
    private boolean isAddedToCart;
    /**
     * Line total that the cart shows and sums. It is stored here rather than worked out from price
     * and quantity.
     */
    private double totalAmount;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public SydeTecUom getDefaultUom() {
        return defaultUom;
    }

    public void setDefaultUom(SydeTecUom defaultUom) {
        this.defaultUom = defaultUom;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public double getOrderedQuantity() {
        return orderedQuantity;
    }

    public void setOrderedQuantity(double orderedQuantity) {
        this.orderedQuantity = orderedQuantity;
    }

    public boolean getIsAddedToCart() {
        return isAddedToCart;
    }

    public void setIsAddedToCart(boolean isAddedToCart) {
        this.isAddedToCart = isAddedToCart;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
