/*
 * Data holder for one order line, built by CartActivity from a cart product. Nothing is calculated
 * here, so totalAmount is whatever the caller stored.
 */
package com.sydetec.model;

/**
 * One line of an order: a quantity of a product in its unit, at a price.
 */
public class SydeTecOrderItem {

    private long productId;
    /**
     * The product's default unit id when the order was built; quantity is counted in this unit.
     */
    private long uomId;
    private double quantity;
    private double itemPrice;
    /**
     * CartActivity does not set this, so lines it builds carry 0.0.
     */
    private double discountAmount;
    /**
     * Copied from the cart product's totalAmount rather than worked out from quantity and
     * itemPrice.
     */
    private double totalAmount;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getUomId() {
        return uomId;
    }

    public void setUomId(long uomId) {
        this.uomId = uomId;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
