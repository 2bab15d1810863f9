/*
 * Declares placing an order and fetching the most recent order.
 */
package com.sydetec.services;

import com.sydetec.model.SydeTecOrder;

public interface OrderManager {
    void createOrder(SydeTecOrder newOrder);

    void getLastOrder();
}
