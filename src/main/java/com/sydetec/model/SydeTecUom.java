package com.sydetec.model;

/**
 * Unit of measure a product is sold in. fractionAllowed tells whether a quantity may have
 * decimals, such as 1.5 kg.
 */
public class SydeTecUom {

    private long uomId;
    private String uomDesc;
    private boolean fractionAllowed;

    public long getUomId() {
        return uomId;
    }

    public void setUomId(long uomId) {
        this.uomId = uomId;
    }

    public String getUomDesc() {
        return uomDesc;
    }

    public void setUomDesc(String uomDesc) {
        this.uomDesc = uomDesc;
    }

    public boolean getFractionAllowed() {
        return fractionAllowed;
    }

    public void setFractionAllowed(boolean fractionAllowed) {
        this.fractionAllowed = fractionAllowed;
    }
}
