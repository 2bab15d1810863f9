/*
 * Data holder for an order as it goes between app and server, with no logic of its own.
 * CartActivity fills billToId, the four delivery fields, items and orderTotal, and leaves the
 * server-given fields unset. It stores the object that Gson builds from the server's reply. The
 * delivery address is copied in as text rather than linked by id, so the order keeps its own copy.
 */
package com.sydetec.model;

import java.util.Date;
import java.util.List;

/**
 * An order of one organisation (billToId) with its lines and the address it is delivered to.
 * orderId, orderDate and orderStatus are given by the server.
 */
public class SydeTecOrder {

    /**
     * A String, unlike the long ids elsewhere. It stays null on an order built by CartActivity
     * until the reply supplies it.
     */
    private String orderId;
    private Date orderDate;
    private String orderStatus;
    private long billToId;
    /**
     * CartActivity never sets this, so a newly built order carries 0.0.
     */
    private double discountAmount;
    /**
     * CartActivity sets this to the sum of the cart lines' totalAmount. For example, lines of
     * 120.00 and 45.50 give 165.50.
     */
    private double orderTotal;
    private String deliverToAddressLine1;
    private String deliverToAddressLine2;
    private String deliverToCity;
    private String deliverToPincode;
    /**
     * One entry per cart line, in cart order. It is null until set.
     */
    private List<SydeTecOrderItem> items;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getBillToId() {
        return billToId;
    }

    public void setBillToId(long billToId) {
        this.billToId = billToId;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getDeliverToAddressLine1() {
        return deliverToAddressLine1;
    }

    public void setDeliverToAddressLine1(String deliverToAddressLine1) {
        this.deliverToAddressLine1 = deliverToAddressLine1;
    }

    public String getDeliverToAddressLine2() {
        return deliverToAddressLine2;
    }

    public void setDeliverToAddressLine2(String deliverToAddressLine2) {
        this.deliverToAddressLine2 = deliverToAddressLine2;
    }

    public String getDeliverToCity() {
        return deliverToCity;
    }

    public void setDeliverToCity(String deliverToCity) {
        this.deliverToCity = deliverToCity;
    }

    public String getDeliverToPincode() {
        return deliverToPincode;
    }

    public void setDeliverToPincode(String deliverToPincode) {
        this.deliverToPincode = deliverToPincode;
    }

    public List<SydeTecOrderItem> getItems() {
        return items;
    }

    public void setItems(List<SydeTecOrderItem> items) {
        this.items = items;
    }
}
