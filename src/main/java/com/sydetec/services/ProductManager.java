/*
 * Declares the single call that requests the product list.
 */
package com.sydetec.services;

public interface ProductManager {
    void getProductList();
}
