/*
 * Plain data holder for one address, with a getter and setter for each field and no checks.
 * CartActivity copies its two lines, city and pincode into an order's delivery fields and joins
 * them with commas to show in the cart header.
 */
package com.sydetec.model;

/**
 * A delivery address of one organisation. At most one address of an organisation is its default.
 */
public class SydeTecAddress {

    /**
     * Key that the address picker hands back to CartActivity, which then loads the address with
     * getAddressById.
     */
    private long addressId;
    private String addressLine1;
    private String addressLine2;
    private String city;
    /**
     * Kept as a String, so leading zeros survive where a numeric type would drop them.
     */
    private String pincode;
    /**
     * CartActivity starts from the address that the database reports as the default one.
     */
    private boolean isDefaultAddress;
    private long orgId;

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public boolean getIsDefaultAddress() {
        return isDefaultAddress;
    }

    public void setIsDefaultAddress(boolean isDefaultAddress) {
        this.isDefaultAddress = isDefaultAddress;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
