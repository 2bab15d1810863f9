/*
 * Declares the address operations: create, update and delete an address, and list a user's
 * addresses.
 */
package com.sydetec.services;

import com.sydetec.model.SydeTecAddress;

public interface AddressManager {
    void createAddress(SydeTecAddress newAddress);

    void updateAddress(SydeTecAddress newAddress);

    void deleteAddress(SydeTecAddress deletableAddress);

    void getUserAddressList(SydeTecAddress address);
}
